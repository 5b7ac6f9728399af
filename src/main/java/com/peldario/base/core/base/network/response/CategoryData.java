/*
 * Declares an empty type with no fields or methods.
 */
package com.peldario.base.core.base.network.response;

public class CategoryData {
}
