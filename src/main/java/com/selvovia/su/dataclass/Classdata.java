package com.selvovia.su.dataclass;

/**
 * Row type of MyApplication.classdata and AddschoolActivity's class list. No caller reads or
 * writes a member yet, so it carries none.
 */
public class Classdata {
}
