/*
 * Maps TestLink's single-letter execution results to constants. toString gives the lowercase
 * letter, and getExecutionStatus parses a letter back in either case, so the two round-trip. Any
 * other character gives null.
 */
package com.galdavex.testlink.ModifiedTestLinkJavaApi.constant;

public enum TestCaseExecutionStatus
{

    NOT_RUN('n'),
    PASSED('p'),
    FAILED('f'),
    BLOCKED('b'),
    DROPPED('d');
    /**
     * Holds the lowercase letter that toString returns.
     */
    private char value;

    TestCaseExecutionStatus(char value)
    {
        this.value = value;
    }

    @Override
    public String toString()
    {
        return Character.toString(this.value);
    }

    public static TestCaseExecutionStatus getExecutionStatus(char value)
    {
        switch (value)
        {
            case 'n':
            case 'N':
                return NOT_RUN;
            case 'p':
            case 'P':
                return PASSED;
            case 'f':
            case 'F':
                return FAILED;
            case 'b':
            case 'B':
                return BLOCKED;
            case 'd':
            case 'D':
                return DROPPED;
        }

        // Reached only for characters outside the ten listed cases.
        return null;
    }
}
