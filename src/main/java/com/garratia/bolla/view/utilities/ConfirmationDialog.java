/*
 * Declares an empty class with no fields or methods.
 */
package com.garratia.bolla.view.utilities;

public class ConfirmationDialog {
}
