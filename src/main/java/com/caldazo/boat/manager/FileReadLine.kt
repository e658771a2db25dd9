/*
 * Reads a file's first line with surrounding whitespace and control characters trimmed; any
 * exception yields null.
 */
package com.caldazo.boat.manager

import java.io.BufferedReader
import java.io.FileReader

fun readFileLine(path: String): String? {
    return try {
        val fr = FileReader(path)
        val br = BufferedReader(fr)
        val result = br.readLine()
        fr.close()
        br.close()
        // An empty file makes the line null, so this call throws and the function returns null.
        result.trim { it <= ' ' }
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}
