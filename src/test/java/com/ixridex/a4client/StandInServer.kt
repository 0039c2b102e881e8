package com.ixridex.a4client

import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** Starts stubs/server/server.py on 127.0.0.1 at a free port and keeps what it prints. */
class StandInServer : AutoCloseable {
    private val process: Process = ProcessBuilder("python3", "stubs/server/server.py", "--host", "127.0.0.1", "--port", "0")
        .directory(File(System.getProperty("user.dir")))
        .redirectErrorStream(true)
        .start()
    private val lines = LinkedBlockingQueue<String>()
    val url: String

    init {
        val reader = BufferedReader(InputStreamReader(process.inputStream))
        var first = reader.readLine() ?: error("stand-in server did not start")
        while (!first.startsWith("listening on ")) first = reader.readLine() ?: error("stand-in server did not start")
        url = first.removePrefix("listening on ").trim()
        Thread { reader.lineSequence().forEach { lines.add(it) } }.apply { isDaemon = true }.start()
    }

    /** The next printed line that matches, within a few seconds. */
    fun awaitLine(regex: Regex): MatchResult {
        while (true) {
            val line = lines.poll(10, TimeUnit.SECONDS) ?: error("no line matching $regex")
            regex.find(line)?.let { return it }
        }
    }

    override fun close() {
        process.destroy()
    }
}
