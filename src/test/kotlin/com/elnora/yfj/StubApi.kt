package com.elnora.yfj

import apistub.ApiServer
import com.elnora.yfj.api.ApiManager
import java.io.File

/**
 * Starts the API stand-in (stubs/) on a free loopback port with fresh seed data and points
 * ApiManager at it.
 */
object StubApi {
    fun start(): ApiServer {
        val server = ApiServer(File("stubs/api-seed.json")).start()
        System.setProperty(ApiManager.SERVER_URL, server.url)
        return server
    }
}
