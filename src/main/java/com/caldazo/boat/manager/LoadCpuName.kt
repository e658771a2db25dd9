/*
 * Returns the cached CPU name, reading and storing it first while it is empty.
 */
package com.caldazo.boat.manager

suspend fun loadCpuName(): String {
    if (CpuInfoManager.cpuName().isEmpty()) {
        CpuInfoManager.setCpuName(CpuInfoManager.readCpuName())
    }
    return CpuInfoManager.cpuName()
}
