package model

/** A message of the memory boost on the event bus: "boost_scan" with the size found, "boost_complete". */
class EventMessage(val key: String, val value: Any?)
