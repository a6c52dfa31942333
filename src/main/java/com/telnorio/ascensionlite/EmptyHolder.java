/*
 * Declares an empty final class with no members and no behavior.
 */
package com.telnorio.ascensionlite;

final class EmptyHolder
{
}
