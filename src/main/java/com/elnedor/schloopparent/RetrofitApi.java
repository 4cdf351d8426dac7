/*
 * Declares an empty public class with no fields or methods.
 */
package com.elnedor.schloopparent;

public class RetrofitApi {
}
