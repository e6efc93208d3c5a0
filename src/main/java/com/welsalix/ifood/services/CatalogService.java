/*
 * Declares an empty service class with no fields or methods.
 */
package com.welsalix.ifood.services;

public class CatalogService {
}
