// Stand-in for Hauler's DragDirection (com.thefuntasty.hauler, not served): the way the content
// was dragged off the screen.
package com.thefuntasty.hauler

enum class DragDirection {
    UP,
    DOWN
}
