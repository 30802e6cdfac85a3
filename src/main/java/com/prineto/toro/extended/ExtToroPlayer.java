/*
 * Adds to a player a choice of which player should play after it.
 */
package com.prineto.toro.extended;

import com.prineto.toro.ToroPlayer;

public interface ExtToroPlayer extends ToroPlayer {

  enum Target {
    NEXT_PLAYER,
    PREV_PLAYER,
    THIS_PLAYER,
    NONE
  }

  Target getNextTarget();
}
