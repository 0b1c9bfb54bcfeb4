/*
 * Exercises AssetService on a FileResourceStorage in a temporary folder. Assets are stored as
 * asset/<type>/<ref>/asset.json, optionally under a folder prefix, with an asset.properties file
 * beside it for created and changed times and binary side files in the same folder. The tests
 * cover creation as a Spring bean, reading, listing and removing, the timestamps kept across
 * saves, the cache, and the walk over the refs an application reaches through its assets.
 */
package ai.ixsabex.common.service

import ai.ixsabex.asset.Activity
import ai.ixsabex.asset.Application
import ai.ixsabex.asset.AssetBuildRef
import ai.ixsabex.asset.AssetEntityRef
import ai.ixsabex.asset.Character
import ai.ixsabex.asset.Dialogue
import ai.ixsabex.asset.Flow
import ai.ixsabex.asset.Identity
import ai.ixsabex.asset.Introduction
import ai.ixsabex.asset.Persona
import ai.ixsabex.asset.Role
import ai.ixsabex.asset.SkillSet
import ai.ixsabex.io.NotFoundException
import ai.ixsabex.model.node.ActivityNode
import ai.ixsabex.model.node.DialogueNode
import ai.ixsabex.model.node.EndNode
import ai.ixsabex.model.node.EnterNode
import ai.ixsabex.model.node.SpeechNode
import ai.ixsabex.model.node.SubDialogueNode
import ai.ixsabex.storage.FileResourceStorage
import ai.ixsabex.type.Ref
import ai.ixsabex.type.newId
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import java.io.ByteArrayOutputStream
import java.nio.file.Path
import java.time.Instant
import java.util.Properties
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertSame
import kotlin.test.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import org.springframework.context.annotation.AnnotationConfigApplicationContext

class AssetServiceTest {

    /**
     * The mapper ignores unknown JSON properties.
     */
    private val objectMapper = jacksonObjectMapper().registerModule(JavaTimeModule())
        .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)

    @TempDir
    lateinit var dir: Path

    private val storage by lazy { FileResourceStorage(dir.toString()) }

    /**
     * The ref is set after construction, so the helper sets it in apply.
     */
    private fun character(ref: String, description: String = "") =
        Character("Ada", description, listOf(Ref("skills"))).apply { this.ref = Ref(ref) }

    private fun persona(ref: String) =
        Persona(projectRef = Ref("project"), ref = Ref(ref), name = "Poppy", characterBuildRef = AssetBuildRef("ada", "pkg/1"), identityBuildRef = AssetBuildRef("identity", "pkg/1"))

    @Test
    fun `created as a Spring service, reads, saves and removes the assets of a folder`() {
        // The ObjectMapper is registered as a singleton first, so Spring can pass it to the
        // AssetService constructor on refresh().
        val assetService = AnnotationConfigApplicationContext().run {
            beanFactory.registerSingleton("objectMapper", objectMapper)
            register(AssetService::class.java)
            refresh()
            getBean(AssetService::class.java)
        }
        // "base" places the asset under base/asset/....
        assetService.saveAsset(storage, character("ada"), "base")
        // A ref written in the JSON gives way to the name of the asset's folder.
        storage.outputStream("base/asset/character/grace/asset.json").use { objectMapper.writeValue(it, character("other", "Second")) }
        val id = newId()
        assetService.saveAsset(storage, persona(id.toString()), "base")

        val characters = assetService.getAssets<Character>(storage, "base")
        // Characters come back ordered by folder name.
        assertEquals(listOf("ada", "grace"), characters.map { it.ref.value })
        val stored = storage.get("base/asset/character/grace/asset.json")
        // The asset's times are taken from the stored file's metadata.
        assertEquals(Instant.ofEpochMilli(stored.lastModified), characters[1].lastModified)
        assertEquals(Instant.ofEpochMilli(stored.createdTime), characters[1].created)
        assertEquals(listOf(Ref("skills")), assetService.getAsset<Character>(storage, Ref("grace"), "base").skillSetRefs)
        assertEquals("Poppy", assetService.getAsset<Persona>(storage, id, "base").name)
        // Each asset's path() is its type folder and ref.
        assertEquals(setOf("character/ada", "character/grace", "persona/$id"), assetService.getAllAssets(storage, "base").map { it.path() }.toSet())

        // removeAsset returns true when it deleted the asset.
        assertTrue(assetService.removeAsset(storage, characters[0], "base"))
        assertEquals(listOf("grace"), assetService.getAssets<Character>(storage, "base").map { it.ref.value })
    }

    @Test
    fun `keeps time created across saves and updates time changed`() {
        val assetService = AssetService(objectMapper)
        val asset = assetService.saveAsset(storage, character("ada"))
        // With no prefix, assets sit directly under asset/.
        val path = "asset/character/ada/asset.properties"
        val properties = Properties().apply { storage.inputStream(path).use { load(it) } }
        assertEquals(asset.created.toEpochMilli().toString(), properties["time.created"])

        // Both times are overwritten with 42 to see which one the next save keeps.
        storage.write(path, "time.created=42\ntime.changed=42\n".toByteArray())
        assetService.saveAsset(storage, character("ada", "changed"))
        properties.apply { storage.inputStream(path).use { load(it) } }
        // The created time survives the save, while the changed time becomes the JSON file's new
        // last-modified time.
        assertEquals("42", properties["time.created"])
        assertEquals(storage.get("asset/character/ada/asset.json").lastModified.toString(), properties["time.changed"])
    }

    @Test
    fun `the cache hands out the first read until the service itself saves or removes the asset`() {
        // The cache lives in this one service instance.
        val assetService = AssetService(objectMapper, useCache = true)
        assetService.saveAsset(storage, character("ada", "first"))
        val first = assetService.getAsset<Character>(storage, Ref("ada"))
        AssetService(objectMapper).saveAsset(storage, character("ada", "edited elsewhere"))
        // A write by another instance is not seen: the cached object itself is returned.
        assertSame(first, assetService.getAsset<Character>(storage, Ref("ada")))

        // Saving through the caching instance refreshes the entry, so the next read sees "saved".
        assetService.saveAsset(storage, character("ada", "saved"))
        val saved = assetService.getAsset<Character>(storage, Ref("ada"))
        assertEquals("saved", saved.description)
        assetService.removeAsset(storage, saved)
        // After removal the cache no longer serves the asset, and the read fails as not found.
        assertFailsWith<NotFoundException> { assetService.getAsset<Character>(storage, Ref("ada")) }
    }

    @Test
    fun `binary side files are kept beside the asset, and a missing one is not found`() {
        val assetService = AssetService(objectMapper)
        val asset = assetService.saveAsset(storage, character("ada"))
        // The side file is named "file" with extension "png" and lands in the asset's own folder.
        assetService.saveAssetBinary(storage, "Character", asset.ref, "file", "png", byteArrayOf(1, 2, 3).inputStream())
        assertEquals("asset/character/ada/file.png", assetService.binaryAssetPath(asset, "png"))

        val out = ByteArrayOutputStream()
        assetService.readAssetBinary(storage, "Character", asset.ref, "file", "png", out)
        assertContentEquals(byteArrayOf(1, 2, 3), out.toByteArray())
        assertFailsWith<NotFoundException> {
            // Asking for an extension that was never written throws NotFoundException.
            assetService.readAssetBinary(storage, "Character", asset.ref, "file", "jpg", out)
        }
    }

    @Test
    fun `walks the references of an asset down through personas, roles, skill sets, nodes and activities`() {
        val assetService = AssetService(objectMapper)
        // The saved assets form a chain: persona, role, skill set, a dialogue that leads to a
        // second dialogue and back, an activity, and an identity.
        listOf(
            persona("persona").copy(roleBuildRefs = listOf(AssetBuildRef("role", "pkg/1"))),
            Role("Guide", "", listOf(Ref("skills"))).apply { ref = Ref("role") },
            SkillSet("Skills", Flow(listOf(EnterNode(Ref("n1")), DialogueNode(Ref("n2"), "", Ref("dialogue")), ActivityNode(Ref("n3"), "", Ref("activity"))))).apply { ref = Ref("skills") },
            Dialogue("Hello", Flow(listOf(SpeechNode(Ref("s1")), SubDialogueNode(Ref("s2"), assetRef = Ref("bye"))))).apply { ref = Ref("dialogue") },
            // Bye leads back to Hello: the walk ends where it comes back.
            Dialogue("Bye", Flow(listOf(EndNode(Ref("e1")), SubDialogueNode(Ref("s3"), assetRef = Ref("dialogue"))))).apply { ref = Ref("bye") },
            Activity("Quiz", listOf(Introduction(Ref("host")))).apply { ref = Ref("activity") },
            Identity("Host", avatarRef = Ref("avatar")).apply { ref = Ref("host") },
        ).forEach { assetService.saveAsset(storage, it) }
        val application = Application(projectRef = Ref("project"), ref = Ref("app"), name = "App", personaEntityRefs = listOf(AssetEntityRef(Ref("persona"), 0)))

        // The expected set holds the refs reached through personas, roles, builds and identities,
        // and the refs of the flow nodes. It does not hold the application's own ref or the
        // dialogue and activity refs that nodes point to.
        assertEquals(
            setOf("persona", "role", "skills", "ada", "identity", "n1", "n2", "n3", "s1", "s2", "s3", "e1", "host", "avatar"),
            assetService.referencesAssets(application, storage).map { it.value }.toSet()
        )
    }
}
