package model

/** An event on the program's bus, by type ("permission_request"). */
class Event(val type: String)
