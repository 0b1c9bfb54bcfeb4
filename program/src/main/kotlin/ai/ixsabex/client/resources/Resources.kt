package ai.ixsabex.client.resources

import ai.ixsabex.client.resources.default.ColorsDefault
import ai.ixsabex.client.resources.default.ImagesDefault
import ai.ixsabex.client.resources.default.StringsDefault

/**
 * The client's texts, images and colours, as the defaults give them.
 */
object Resources {
    /**
     * These are vals, so the default sets stay fixed for the life of the object.
     */
    val strings: Strings = StringsDefault()
    val images: Images = ImagesDefault()
    val colors: Colors = ColorsDefault()
}
