package ai.ixsabex.type

import kotlin.reflect.KClass

/**
 * Folder that holds the resources of this class: its simple name in lower case, e.g. "skillset"
 * for SkillSet.
 */
@get:JvmName("dirName")
val KClass<*>.dirName get() = simpleName!!.lowercase()

fun getDirName(kClass: KClass<*>) = kClass.dirName
