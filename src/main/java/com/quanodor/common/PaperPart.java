/*
 * Declares PaperPart, an empty class with no fields or methods.
 */
package com.quanodor.common;

public class PaperPart {
}
