package event

import de.greenrobot.event.EventBus

/** The program's event bus, under the name the game screens call it by. */
object EventHub {
    fun instance(): EventBus = EventBus.getDefault()
}
