/*
 * Stores assets as JSON in resource storages under basePath/asset/<dir>/<ref>/asset.json, with an
 * asset.properties file and named binary parts in the same directory. Listing reads every asset of
 * a type and fills in its ref and storage timestamps, while single reads by ref may go through an
 * in-memory cache keyed by full path. Saving and removing drop the matching cache entries, so the
 * next single read goes back to storage. The reference walk loads each referenced asset through
 * getAsset and passes one visited set down through assets and flow nodes.
 */
package ai.ixsabex.common.service

import ai.ixsabex.asset.Activity
import ai.ixsabex.asset.Application
import ai.ixsabex.asset.Asset
import ai.ixsabex.asset.Character
import ai.ixsabex.asset.Dialogue
import ai.ixsabex.asset.DialogueSnippet
import ai.ixsabex.asset.File
import ai.ixsabex.asset.Identity
import ai.ixsabex.asset.Persona
import ai.ixsabex.asset.Role
import ai.ixsabex.asset.SkillSet
import ai.ixsabex.asset.SourceAsset
import ai.ixsabex.io.NotFoundException
import ai.ixsabex.io.copyTo
import ai.ixsabex.model.node.ActionNode
import ai.ixsabex.model.node.ActivityNode
import ai.ixsabex.model.node.CustomInteractionNode
import ai.ixsabex.model.node.DialogueNode
import ai.ixsabex.model.node.DialogueV2Node
import ai.ixsabex.model.node.EndNode
import ai.ixsabex.model.node.EnterNode
import ai.ixsabex.model.node.ExitNode
import ai.ixsabex.model.node.FunctionNode
import ai.ixsabex.model.node.InputNode
import ai.ixsabex.model.node.Node
import ai.ixsabex.model.node.RActionNode
import ai.ixsabex.model.node.RDialogueNode
import ai.ixsabex.model.node.RFunctionNode
import ai.ixsabex.model.node.RInputNode
import ai.ixsabex.model.node.RSpeechNode
import ai.ixsabex.model.node.SpeechNode
import ai.ixsabex.model.node.SubDialogueNode
import ai.ixsabex.storage.DeletableResourceStorage
import ai.ixsabex.storage.ReadableResourceStorage
import ai.ixsabex.storage.WritableResourceStorage
import ai.ixsabex.type.Ref
import ai.ixsabex.type.getDirName
import ai.ixsabex.util.LoggerDelegate

import com.fasterxml.jackson.databind.ObjectMapper

import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.time.Instant
import java.util.Properties
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

import kotlin.reflect.KClass

import org.springframework.beans.factory.annotation.Value
import org.springframework.stereotype.Service

/**
 * Spring service whose useCache flag comes from the property ixsabex.asset.use-cache and is false
 * when that property is absent.
 */
@Service
class AssetService(
    private val objectMapper: ObjectMapper,
    @Value("\${ixsabex.asset.use-cache:false}")
    private val useCache: Boolean = false
) {
    /**
     * Maps the full asset.json path, base path included, to the object read from it; entries are
     * only added by getAsset and only when useCache is true.
     */
    private val cache = ConcurrentHashMap<String, Asset>()

    private val logger by LoggerDelegate()

    init {
        logger.info("Initialized (useCache=$useCache)")
    }

    /**
     * Gathers the nine types named here in this order by listing storage each time, so the cache
     * is neither read nor filled; DialogueSnippet and File assets are not part of the result.
     */
    fun getAllAssets(storage: ReadableResourceStorage, basePath: String = ""): List<Asset> {
        return (getAssets<Activity>(storage, basePath)) +
            getAssets<Application>(storage, basePath) +
            getAssets<Character>(storage, basePath) +
            getAssets<Dialogue>(storage, basePath) +
            getAssets<Identity>(storage, basePath) +
            getAssets<Persona>(storage, basePath) +
            getAssets<Role>(storage, basePath) +
            getAssets<SourceAsset>(storage, basePath) +
            getAssets<SkillSet>(storage, basePath)
    }

    /**
     * Every child under asset/<dir> is taken as one asset directory whose name is the ref; with
     * basePath "tenant" the listed path is "tenant/asset/<dir>", with an empty basePath just
     * "asset/<dir>".
     */
    fun <A : Asset> getAssets(storage: ReadableResourceStorage, assetClass: KClass<A>, basePath: String = ""): List<A> =
        storage.list(basePath.addTrailingSlash() + "asset/" + getDirName(assetClass)).map { resource ->
            val path = resource.path.removeSuffix("/") + "/asset.json"
            val asset = storage.inputStream(path).use { objectMapper.readValue(it, assetClass.java) }
            // The ref comes from the directory name and replaces whatever the JSON held.
            asset.ref = Ref(resource.name)
            // A second lookup on the same path supplies the metadata; both times are epoch
            // milliseconds turned into Instants.
            val stored = storage.get(path)
            asset.created = Instant.ofEpochMilli(stored.createdTime)
            asset.lastModified = Instant.ofEpochMilli(stored.lastModified)
            asset
        }

    inline fun <reified A : Asset> getAssets(storage: ReadableResourceStorage, basePath: String = "") =
        getAssets(storage, A::class, basePath)

    fun <A : Asset> getAsset(storage: ReadableResourceStorage, assetClass: KClass<A>, ref: Ref, basePath: String = ""): A {
        // With basePath "" and ref "abc" the path is "asset/<dir>/abc/asset.json", where <dir>
        // comes from getDirName of the requested class.
        val path = basePath.addTrailingSlash() + "asset/" + getDirName(assetClass) + "/" + ref.value + "/asset.json"
        // With caching on, the first read of a path is kept until this service saves or removes
        // the asset; other edits in storage are not seen, and changes made to the returned object
        // are seen by every later caller because the same instance is handed out. Keys are full
        // paths, so equal refs under different base paths do not collide.
        val asset = if (useCache && cache.containsKey(path)) {
            logger.info("Getting asset from cache: $path")
            cache[path]!!
        } else {
            logger.info("Reading asset from resource $storage/$path")
            val asset =  storage.inputStream(path).use {
                objectMapper.readValue(it, assetClass.java)
            }
            // Only the ref is set here; unlike getAssets, created and lastModified are left as
            // deserialized.
            asset.ref = ref
            if (useCache)
                cache[path] = asset
            asset
        }
        // The cache holds plain Asset values, so the cast is unchecked; the entry at this path was
        // stored by an earlier call for a class whose directory name produced the same path.
        @Suppress("UNCHECKED_CAST")
        return asset as A
    }

    inline fun <reified A : Asset> getAsset(storage: ReadableResourceStorage, ref: Ref, basePath: String = "") =
        getAsset(storage, A::class, ref, basePath)

    /**
     * The UUID's standard string form becomes the ref value.
     */
    inline fun <reified A : Asset> getAsset(storage: ReadableResourceStorage, id: UUID, basePath: String = "") =
        getAsset<A>(storage, Ref(id.toString()), basePath)

    fun <A : Asset> saveAsset(storage: WritableResourceStorage, asset: A, basePath: String = ""): A {
        // The directory comes from the runtime class of the asset, not from the declared type
        // parameter.
        val path = basePath.addTrailingSlash() + "asset/" + getDirName(asset::class) + "/" + asset.ref.value + "/asset.json"
        objectMapper.writeValue(storage.outputStream(path), asset)
        // The saved object is not put into the cache; dropping the old entry makes the next
        // getAsset read the new JSON back.
        cache.remove(path)
        // Timestamps and properties are only refreshed when the storage can also be read;
        // otherwise the asset is returned as passed in.
        if (storage is ReadableResourceStorage) {
            val resource = storage.get(path)
            asset.created = Instant.ofEpochMilli(resource.createdTime)
            asset.lastModified = Instant.ofEpochMilli(resource.lastModified)
            val properties = getProperties(storage, path)
            // time.created is written once and then kept: it is set only when missing or not a
            // number, so a stored "abc" would be replaced by the storage created time.
            val timeCreated = properties.getProperty("time.created")?.toLongOrNull()
            if (timeCreated == null) {
                properties["time.created"] = resource.createdTime.toString()
            }
            // time.changed is replaced on every save with the storage's last-modified time of
            // asset.json.
            properties["time.changed"] = resource.lastModified.toString()
            saveProperties(storage, path, properties)
        }
        return asset
    }

    private fun getProperties(storage: ReadableResourceStorage, path: String): Properties {
        val propertiesPath = path.replace("asset.json", "asset.properties")
        val properties = Properties()
        // A missing file gives empty properties and other IO errors are logged, so callers always
        // get a Properties object, possibly partly loaded.
        try {
            logger.info("Reading properties from resource $storage/$propertiesPath")
            storage.inputStream(propertiesPath).use { inputStream ->
                properties.load(inputStream)
            }
        } catch (e: NotFoundException) {
            logger.warn("Properties file not found at path: $propertiesPath. Returning empty properties.")
        } catch (e: IOException) {
            logger.error("Failed to read properties file at path: $propertiesPath due to an IO error.", e)
        }
        return properties
    }


    /**
     * Properties.store writes the given header and a date comment before the entries; use closes
     * the stream so the file is complete when this returns.
     */
    private fun saveProperties(storage: WritableResourceStorage, path: String, properties: Properties) {
        val propertiesPath = path.replace("asset.json", "asset.properties")
        val outputStream = storage.outputStream(propertiesPath)
        outputStream.use {
            properties.store(it, "Asset Properties")
        }
    }

    fun <A : Asset> removeAsset(storage: DeletableResourceStorage, asset: A, basePath: String = ""): Boolean {
        // This is the asset directory itself, not asset.json, so the delete covers the JSON, the
        // properties and any binary parts under it.
        val path = basePath.addTrailingSlash() + "asset/" + getDirName(asset::class) + "/" + asset.ref.value
        // The "/" after the path keeps ref "ab" from clearing cached entries of ref "abc".
        cache.keys.removeIf { it.startsWith("$path/") }
        return storage.delete(path)
    }

    fun saveAssetBinary(storage: WritableResourceStorage, assetType: String, assetRef: Ref, fileName: String, ext: String, inputStream: InputStream, basePath: String = "") {
        // The directory here is the lowercased assetType string rather than getDirName; assetType
        // "Persona", fileName "voice" and ext "mp3" give a path under "asset/persona/" ending in
        // "/voice.mp3".
        val path = basePath.addTrailingSlash() + "asset/" + assetType.lowercase() + "/" + assetRef + "/" + fileName + "." + ext
        logger.info("Writing asset binary part of $assetRef to resource $storage$path")
        storage.write(path, inputStream)
    }

    /**
     * Bytes are copied into the caller's stream, which stays open; only the storage input stream
     * is closed here.
     */
    fun readAssetBinary(storage: ReadableResourceStorage, assetType: String, assetRef: Ref, fileName: String, ext: String, outputStream: OutputStream, basePath: String = "") {
        val path = basePath.addTrailingSlash() + "asset/" + assetType.lowercase() + "/" + assetRef + "/" + fileName + "." + ext
        logger.info("Reading asset binary part of $assetRef from resource $storage$path")
        try {
            storage.inputStream(path).use {
                it.copyTo(outputStream)
            }
        } catch (e: FileNotFoundException) {
            // A missing binary part surfaces as the same NotFoundException type that storage reads
            // throw.
            throw NotFoundException("File at path '$path' could not be found")
        }
    }

    /**
     * Only builds the path of the part named "file" with the given extension; storage is not
     * touched.
     */
    fun <A : Asset> binaryAssetPath(asset: A, ext: String, basePath: String = "") =
        basePath.addTrailingSlash() + "asset/" + getDirName(asset::class) + "/" + asset.ref + "/file." + ext

    /**
     * An empty base stays empty so paths start with "asset/"; "base" becomes "base/" and "base/"
     * is left as is.
     */
    private fun String.addTrailingSlash() = if (isNotEmpty() && !endsWith("/")) "$this/" else this

    /**
     *  Help method to produce assets referenced from given asset
     */
    fun referencesAssets(asset: Asset, storage: ReadableResourceStorage, visited: MutableSet<Ref> = mutableSetOf()) : Set<Ref> {
        // Each asset is walked once: a cycle of references, such as a dialogue that reaches
        // itself through a dialogue node, ends where it comes back. Each nested asset is loaded
        // through getAsset and goes through the cache when it is on.
        if (!visited.add(asset.ref)) return emptySet()
        // The result holds refs the asset points to plus everything found inside those, but never
        // the ref of the asset passed in itself.
        return when (asset) {
            is Activity -> {
                // Each introduction adds its identity ref, and the loaded Identity then adds its
                // avatar ref.
                asset.introductions.flatMap { setOf(it.identityRef) + referencesAssets(getAsset<Identity>(storage, it.identityRef), storage, visited)}.toSet()
            }
            is Application -> {
                asset.personaEntityRefs.flatMap { setOf(it.assetRef) + referencesAssets(getAsset<Persona>(storage, it.assetRef), storage, visited)}.toSet()
            }
            is Character -> {
                asset.skillSetRefs.flatMap { setOf(it) + referencesAssets(getAsset<SkillSet>(storage, it), storage, visited)}.toSet()
            }
            is Dialogue -> {
                // Node refs of the flow are added next to asset refs, so the set mixes both kinds.
                asset.flow.nodes.flatMap { setOf(it.ref) + walkDownNode(storage, it, visited)}.toSet()
            }
            is DialogueSnippet -> {
                asset.flow.nodes.flatMap { setOf(it.ref) + walkDownNode(storage, it, visited)}.toSet()
            }
            is File -> {
                emptySet()
            }
            is Identity -> {
                // The avatar ref is returned without loading the asset it points to.
                setOf(asset.avatarRef)
            }
            is Persona -> {
                // Role builds are loaded and walked, while the character and identity build refs
                // are added without being followed.
                asset.roleBuildRefs.flatMap { setOf(it.assetRef) + referencesAssets(getAsset<Role>(storage, it.assetRef), storage, visited)}.toSet() +
                setOf(asset.characterBuildRef.assetRef, asset.identityBuildRef.assetRef)
            }
            is Role -> {
                // For Role, as for Character, the skill set refs and what they reference.
                asset.skillSetRefs.flatMap { setOf(it) + referencesAssets(getAsset<SkillSet>(storage, it), storage, visited)}.toSet()
            }
            is SkillSet -> {
                asset.flow.nodes.flatMap { setOf(it.ref) + walkDownNode(storage, it, visited)}.toSet()
            }
            is SourceAsset -> {
                emptySet()
            }
            else -> throw IllegalStateException("Unhandled asset type")
        }
    }

    /**
     * Only nodes that point to an Activity or a Dialogue load another asset and recurse; the
     * node's own ref is added by the caller, and the referenced asset's ref itself is not
     * returned, only what is found inside it.
     */
    private fun walkDownNode(storage: ReadableResourceStorage, node: Node, visited: MutableSet<Ref>) : Set<Ref> {
        return when (node) {
            is ActionNode -> {
                emptySet()
            }
            is ActivityNode -> {
                // The shared visited set stops the walk when an activity is reached a second time.
                referencesAssets(getAsset<Activity>(storage, node.assetRef), storage, visited)
            }
            is CustomInteractionNode -> {
                throw NotImplementedError()
            }
            is DialogueNode -> {
                // DialogueNode, DialogueV2Node, RDialogueNode and SubDialogueNode are all followed
                // the same way, by loading a Dialogue from the node's assetRef.
                referencesAssets(getAsset<Dialogue>(storage, node.assetRef), storage, visited)
            }
            is DialogueV2Node -> {
                referencesAssets(getAsset<Dialogue>(storage, node.assetRef), storage, visited)
            }
            is EndNode -> {
                emptySet()
            }
            is EnterNode -> {
                emptySet()
            }
            is ExitNode -> {
                emptySet()
            }
            is FunctionNode -> {
                emptySet()
            }
            is InputNode -> {
                emptySet()
            }
            is RActionNode -> {
                emptySet()
            }
            is RDialogueNode -> {
                referencesAssets(getAsset<Dialogue>(storage, node.assetRef), storage, visited)
            }
            is RFunctionNode -> {
                emptySet()
            }
            is RInputNode -> {
                emptySet()
            }
            is RSpeechNode -> {
                emptySet()
            }
            is SpeechNode -> {
                emptySet()
            }
            is SubDialogueNode -> {
                referencesAssets(getAsset<Dialogue>(storage, node.assetRef), storage, visited)
            }
            else -> throw IllegalStateException("Unhandled node type")
        }
    }
}
