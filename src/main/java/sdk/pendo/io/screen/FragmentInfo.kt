/*
 * Immutable record of a fragment's name, level and root view hash code.
 */
package sdk.pendo.io.screen

internal data class FragmentInfo(
    val fragmentName: String,
    val fragmentLevel: Int,
    val rootViewHashCode: Int
)
