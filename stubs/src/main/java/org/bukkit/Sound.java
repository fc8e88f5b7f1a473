// Stand-in for the Bukkit API (not the real one): the sounds the plug-ins play.
package org.bukkit;

public enum Sound {
	NOTE_STICKS, NOTE_BASS
}
