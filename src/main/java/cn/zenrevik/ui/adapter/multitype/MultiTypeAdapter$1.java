/*
 * Declares an empty package-private class with no fields or methods.
 */
package cn.zenrevik.ui.adapter.multitype;

class MultiTypeAdapter$1 {
}
