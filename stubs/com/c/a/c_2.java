package com.c.a;

/**
 * Part of the stand-in for the obfuscated colour-picker library (see com.c.a.a.b): the picker's
 * wheel types.
 */
public class c_2 {
    public enum a {
        FLOWER
    }
}
