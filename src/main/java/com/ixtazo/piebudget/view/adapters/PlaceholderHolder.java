/*
 * Declares an empty holder type with no fields or behavior.
 */
package com.ixtazo.piebudget.view.adapters;

class PlaceholderHolder {
}
