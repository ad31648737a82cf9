/*
 * Empty class with no fields or methods.
 */
package com.bratato.myphotokeyboard;

public class PredictUtils {
}
