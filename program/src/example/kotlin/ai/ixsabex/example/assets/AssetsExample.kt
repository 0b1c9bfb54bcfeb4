package ai.ixsabex.example.assets

import ai.ixsabex.asset.Asset
import ai.ixsabex.common.service.AssetService
import ai.ixsabex.storage.FileResourceStorage
import ai.ixsabex.util.createRef
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import java.io.File
import kotlin.reflect.KClass

/**
 * Keeps assets in a folder: saves the asset of a JSON file there, then lists every asset the
 * folder holds. Arguments: the folder, the JSON file and its asset type (`Character` unless given).
 */
object AssetsExample {

    @JvmStatic
    fun main(args: Array<String>) {
        // Fewer than two arguments stop here with an IllegalArgumentException that carries the
        // usage text.
        require(args.size >= 2) { "Arguments: <folder> <asset JSON file> [asset type]" }
        // Unknown JSON properties are ignored, so a file with extra fields still reads, and
        // JavaTimeModule lets java.time values be read.
        val objectMapper = jacksonObjectMapper().registerModule(JavaTimeModule())
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
        val assetService = AssetService(objectMapper)
        val storage = FileResourceStorage(args[0])

        // The type name is appended to the ai.ixsabex.asset package. An unknown name throws
        // ClassNotFoundException, and the cast itself checks nothing.
        @Suppress("UNCHECKED_CAST")
        val assetClass = Class.forName("ai.ixsabex.asset." + args.getOrElse(2) { "Character" }).kotlin as KClass<out Asset>
        val asset = File(args[1]).inputStream().use { objectMapper.readValue(it, assetClass.java) }
        // An asset whose ref is empty gets one made from its name before it is saved.
        if (asset.ref.value.isEmpty())
            asset.ref = createRef(asset.name)
        assetService.saveAsset(storage, asset)
        println("Saved ${asset.path()} to $storage")

        for (stored in assetService.getAllAssets(storage))
            println("${stored.path()}: ${stored.name} (created ${stored.created}, changed ${stored.lastModified})")
    }
}
