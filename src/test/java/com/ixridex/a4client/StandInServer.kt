/*
 * Runs a Python server script as a child process and reads its console output. The constructor
 * blocks until the "listening on" line supplies the base url. After that, a daemon thread queues
 * every further line for awaitLine. login chains two posts, using a code taken from that output.
 */
package com.ixridex.a4client

import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** Starts stubs/server/server.py on 127.0.0.1 at a free port and keeps what it prints. */
class StandInServer : AutoCloseable {
    /**
     * Stderr is merged into stdout, so the script's errors also reach the startup scan and the
     * line queue. The relative script path is resolved against user.dir.
     */
    private val process: Process = ProcessBuilder("python3", "stubs/server/server.py", "--host", "127.0.0.1", "--port", "0")
        .directory(File(System.getProperty("user.dir")))
        .redirectErrorStream(true)
        .start()
    private val lines = LinkedBlockingQueue<String>()
    val url: String

    init {
        val reader = BufferedReader(InputStreamReader(process.inputStream))
        var first = reader.readLine() ?: error("stand-in server did not start")
        // Lines before the listening line are dropped. If the stream ends first, the constructor
        // throws.
        while (!first.startsWith("listening on ")) first = reader.readLine() ?: error("stand-in server did not start")
        url = first.removePrefix("listening on ").trim()
        // The daemon flag keeps this reader thread from holding the JVM open.
        Thread { reader.lineSequence().forEach { lines.add(it) } }.apply { isDaemon = true }.start()
    }

    /** The next printed line that matches, within a few seconds. */
    fun awaitLine(regex: Regex): MatchResult {
        while (true) {
            // Waits up to ten seconds for each line. Lines that don't match are consumed, so later
            // calls never see them.
            val line = lines.poll(10, TimeUnit.SECONDS) ?: error("no line matching $regex")
            regex.find(line)?.let { return it }
        }
    }

    /** Logs a phone number in over HTTP (as the app's login screens do) and answers the token. */
    fun login(phone: String = "09120000001"): String {
        val nonce = Regex("\"nonce\": *\"(\\w+)\"").find(post("v2/accounts/login/", "{\"phone\": \"$phone\"}"))!!.groupValues[1]
        val code = awaitLine(Regex("login code for \\d+: (\\d+)")).groupValues[1]
        return Regex("\"token\": *\"(\\w+)\"").find(post("v2/accounts/verify/", "{\"nonce\": \"$nonce\", \"code\": \"$code\"}"))!!.groupValues[1]
    }

    fun post(path: String, json: String, token: String? = null): String {
        val c = java.net.URL(url + path).openConnection() as java.net.HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        token?.let { c.setRequestProperty("Authorization", "Bearer $it") }
        c.outputStream.use { it.write(json.toByteArray()) }
        // For status 400 and above it reads the error stream, so the caller gets the body instead
        // of an exception.
        return (if (c.responseCode < 400) c.inputStream else c.errorStream).bufferedReader().readText()
    }

    override fun close() {
        process.destroy()
    }
}
