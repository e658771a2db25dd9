package com.caldazo.avengers.fragment

/** The memory's total and available bytes, read together. */
class MemSnapshotPair {
    var total = 0L
    var available = 0L
}
