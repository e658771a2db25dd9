/*
 * Runs a repeating update() call on a background coroutine scope once start() is called, waiting
 * messageDuration milliseconds between calls. start() sets status to RUNNING and launches the
 * loop. If messageDuration changes while running, that job is cancelled and the loop is
 * relaunched.
 */
package com.caldazo.boat.manager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class BaseManager {

    protected enum class Status {
        INITAL, RUNNING, STOP
    }

    /**
     * SupervisorJob keeps a failed child from cancelling the scope, so later launches still work.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private var job: Job? = null
    protected var status = Status.INITAL
        private set

    var messageDuration: Long = 10 * 1000
        set(value) {
            if (value != field) {
                field = value
                if (status == Status.RUNNING) {
                    // Cancelling drops the wait in progress, and the new loop calls update() at
                    // once before using the new interval.
                    job?.cancel()
                    job = scope.launch {
                        schedule()
                    }
                }
            }
        }

    // Calls update() repeatedly while running, waiting messageDuration ms between calls
    private suspend fun schedule() {
        withContext(Dispatchers.Default) {
            while (status == Status.RUNNING) {
                update()
                delay(messageDuration)
            }
        }
    }

    open suspend fun update() {
    }

    open fun start() {
        if (status == Status.RUNNING) return
        status = Status.RUNNING
        job = scope.launch {
            schedule()
        }
    }
}
