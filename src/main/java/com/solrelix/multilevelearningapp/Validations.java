/*
 * Declares an empty class with no fields or methods.
 */
package com.solrelix.multilevelearningapp;

public class Validations {
}
