/*
 * Stand-in for the app's backend (the four MeApi calls), run on 127.0.0.1 by the start and the
 * tests. Its switch values and black/white lists come from a settings file (stubs/backend/
 * settings.json; "updateStatus" and "updateIsMonitor", where set, answer updateUserIdentity alone).
 * It gives each new device a hardwareInfo and keeps it, answers isBlacklist from the black-listed
 * apps it is sent, and keeps the identities and logs it receives, in memory and as JSON lines
 * under its data folder. An unknown path or a malformed body gets a non-200 status.
 * Alone: mvn -q compile exec:java@backend [-Dbackend.port=8866]
 */
package backend

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

class BackendStub(settingsFile: File = File("stubs/backend/settings.json"), private val dataDir: File = File("target/backend")) {
    private val gson = Gson()
    private var server: HttpServer? = null

    /** The settings file's values; a run may change them while the server runs. */
    val settings: MutableMap<String, Any?> =
        gson.fromJson(settingsFile.readText(), object : TypeToken<MutableMap<String, Any?>>() {}.type)
    private val devices: MutableSet<String> = java.util.Collections.synchronizedSet(HashSet())
    val identities = CopyOnWriteArrayList<Map<String, Any?>>()
    val logs = CopyOnWriteArrayList<Map<String, Any?>>()

    val url: String get() = "http://127.0.0.1:${server!!.address.port}/"

    fun start(port: Int = 0): BackendStub {
        dataDir.mkdirs()
        server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
            createContext("/") { exchange -> exchange.use { answer(it) } }
            start()
        }
        return this
    }

    fun stop() = server?.stop(0)

    private fun answer(exchange: HttpExchange) {
        val body = exchange.requestBody.bufferedReader().readText()
        val reply: Any? = try {
            when ("${exchange.requestMethod} ${exchange.requestURI.path}") {
                "POST /api/getAdSwitch" -> switchAnswer(parse(body))
                "POST /api/updateUserIdentity" -> {
                    val identity = parse(body)
                    keep(identities, "identities.jsonl", identity)
                    val data = switchData(identity["bigdata_pid"] as? String ?: "", emptyList<Any>()) +
                        ("isMonitor" to (settings["updateIsMonitor"] ?: settings["isMonitor"]))
                    result(settings["updateStatus"] ?: settings["status"], data)
                }
                "POST /api/logSend" -> {
                    JsonParser.parseString(body).asJsonArray.forEach { keep(logs, "logs.jsonl", gson.fromJson(it, Map::class.java)) }
                    result(200, null)
                }
                "GET /api/getAppRiskConfig" -> result(settings["status"], mapOf("blackList" to settings["blackList"], "whiteList" to settings["whiteList"]))
                else -> null
            }
        } catch (e: RuntimeException) {
            send(exchange, 400, """{"status":400,"msg":"malformed request"}""")
            return
        }
        if (reply == null) send(exchange, 404, """{"status":404,"msg":"unknown request"}""") else send(exchange, 200, gson.toJson(reply))
    }

    @Suppress("UNCHECKED_CAST")
    private fun parse(body: String) = JsonParser.parseString(body).asJsonObject.let { gson.fromJson(it, Map::class.java) as Map<String, Any?> }

    private fun switchAnswer(request: Map<String, Any?>): Map<String, Any?> {
        val hardwareInfo = (request["hardwareInfo"] as? String).takeUnless { it.isNullOrEmpty() || it !in devices }
            ?: UUID.randomUUID().toString().also { devices.add(it) }
        return result(settings["status"], switchData(hardwareInfo, request["blacklist"] as? List<*> ?: emptyList<Any>()))
    }

    private fun switchData(hardwareInfo: String, blacklist: List<*>) = mapOf(
        "hardwareInfo" to hardwareInfo,
        "isBlacklist" to if (blacklist.isEmpty()) "0" else "1",
        "isMonitor" to settings["isMonitor"],
        "privacyId" to settings["privacyId"],
        "isWait" to settings["isWait"],
        "channel" to settings["channel"],
        "adSwitch" to settings["adSwitch"],
        "privacySwitch" to settings["privacySwitch"]
    )

    private fun result(status: Any?, data: Any?) =
        mapOf("status" to ((status as? Number)?.toInt() ?: 200), "msg" to "ok", "data" to data)

    private fun keep(list: MutableList<Map<String, Any?>>, file: String, entry: Map<*, *>) {
        @Suppress("UNCHECKED_CAST")
        list.add(entry as Map<String, Any?>)
        synchronized(this) { File(dataDir, file).appendText(gson.toJson(entry) + "\n") }
    }

    private fun send(exchange: HttpExchange, code: Int, json: String) {
        val bytes = json.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }
}

fun main(args: Array<String>) {
    val stub = BackendStub().start(args.firstOrNull()?.toInt() ?: 8866)
    println("backend stand-in listening on ${stub.url}")
}
