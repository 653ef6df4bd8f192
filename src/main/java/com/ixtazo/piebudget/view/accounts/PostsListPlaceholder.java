/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.ixtazo.piebudget.view.accounts;

class PostsListPlaceholder {
}
