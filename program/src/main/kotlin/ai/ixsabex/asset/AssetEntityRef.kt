/*
 * Identifies one asset by ref together with a specific revision.
 */
package ai.ixsabex.asset

import ai.ixsabex.type.Ref

data class AssetEntityRef(val assetRef: Ref, val revision: Revision)
