/*
 * Declares a class named Toast with no fields or methods.
 */
package com.telvator.widget;

public class Toast {
}
