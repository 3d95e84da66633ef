package com.c.a;

/**
 * Part of the stand-in for the obfuscated colour-picker library (see com.c.a.a.b): told each
 * colour the user selects.
 */
public interface e {
    void a(int color);
}
