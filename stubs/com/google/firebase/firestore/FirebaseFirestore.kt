// Stand-in for the Cloud Firestore client and server (not served here): a collection is the file
// <name>.json, a JSON array of objects (one a document), in the folder the system property
// firestore.dir names.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

class FirebaseFirestore private constructor() {
    fun collection(collectionPath: String) = CollectionReference(collectionPath)

    companion object {
        // A new client on each call; Firestore returns one shared instance.
        @JvmStatic
        fun getInstance() = FirebaseFirestore()
    }
}

class CollectionReference internal constructor(private val path: String) {
    fun get(): Task<QuerySnapshot> = try {
        // A missing file fails the task, while Firestore gives an empty snapshot for an empty
        // collection.
        val documents = JSONArray(File(System.getProperty("firestore.dir"), "$path.json").readText())
        Tasks.forResult(QuerySnapshot((0 until documents.length()).map { QueryDocumentSnapshot(documents.getJSONObject(it)) }))
    } catch (e: Exception) {
        Tasks.forException(e)
    }
}

class QuerySnapshot internal constructor(private val documents: List<QueryDocumentSnapshot>) : Iterable<QueryDocumentSnapshot> {
    override fun iterator() = documents.iterator()
}

class QueryDocumentSnapshot internal constructor(private val fields: JSONObject) {
    /** A new instance of the class, each field that the document holds set by name. */
    fun <T> toObject(valueType: Class<T>): T {
        val value = valueType.getDeclaredConstructor().newInstance()
        for (field in valueType.declaredFields) {
            if (fields.has(field.name)) {
                field.isAccessible = true
                field.set(value, fields.get(field.name))
            }
        }
        return value
    }
}
