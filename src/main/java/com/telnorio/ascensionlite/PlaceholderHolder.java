/*
 * Empty final class that declares no fields, constructors or methods.
 */
package com.telnorio.ascensionlite;

public final class PlaceholderHolder {
}
