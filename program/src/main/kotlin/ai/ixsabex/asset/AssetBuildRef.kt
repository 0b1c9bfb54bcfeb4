/*
 * Pairs an asset ref with a build ref.
 */
package ai.ixsabex.asset

import ai.ixsabex.type.PackageName
import ai.ixsabex.type.Ref

data class AssetBuildRef(val assetRef: Ref, val buildRef: Ref) {

    constructor(assetRefValue: String, buildRefValue: String): this(Ref(assetRefValue), Ref(buildRefValue))

    /**
     * Keeps the text before the first slash, so "a.b/7" gives "a.b". A build ref with no slash is
     * used whole.
     */
    fun packageName() = PackageName(buildRef.value.substringBefore('/'))
}
