// Stand-in for the Bukkit API.
package org.bukkit;

public enum Difficulty { EASY, NORMAL, HARD }
