/*
 * Plays sound effects and one music track through MIDP Media players, all held in static state
 * that the constructor fills. The constructor reads a packed resource once. Effect clips become
 * realized players in the lower slots of players. Music tracks stay as raw bytes and get a player
 * in the last slot only when played. playSound picks the music slot or an effect slot and releases
 * what played before, pauseAll records the running track in pendingMusicIndex, and resumeMusic
 * restarts it.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundManager implements PlayerListener {
	private static String resourceName;
	public static Player[] players;
	private static byte[][] musicData;
	private static String[] mediaTypes;
	public static int volume;
	public static int effectIndex = -1;
	public static int musicIndex = -1;
	public static int pendingMusicIndex = -1;
	private static SoundManager instance;

	/**
	 * players gets one slot per effect plus a final music slot, and musicData gets the remaining
	 * types entries. Index i at or above effectSoundCount names music track i - effectSoundCount,
	 * with types[i] as its MIME type. Example: 3 effects and 5 types give players length 4 and
	 * musicData length 2, and index 4 maps to musicData[1].
	 */
	public SoundManager(int effectSoundCount, String resource, String[] types, int initialVolume) {
		super();
		players = new Player[effectSoundCount + 1];
		musicData = new byte[types.length - effectSoundCount][];
		mediaTypes = types;
		resourceName = resource;
		volume = initialVolume;
		// The static loadPlayers registers this instance as listener on each music player it
		// creates later.
		instance = this;
		loadPlayers(-1);
	}

	/*load player data*/
	private static void loadPlayers(int index) {
		try {
			if(index > -1) {
				// load music
				ByteArrayInputStream bais = new ByteArrayInputStream(musicData[index - players.length + 1]);
				players[players.length - 1] = Manager.createPlayer(bais, mediaTypes[index]);
				players[players.length - 1].realize();
				players[players.length - 1].addPlayerListener(instance);
				bais.close();
			} else {
				// Entries are read in order as an int length followed by that many bytes, effects
				// first. Any exception is printed and swallowed, so later slots stay null.
				InputStream byteReader = new Object().getClass().getResourceAsStream("/" + resourceName);
				DataInputStream byteData = new DataInputStream(byteReader);
				// The entry count is the first byte plus 100.
				int entryCount = byteData.readByte() + 100;
				for(int i = 0; i < entryCount; i++) {
					if(i < players.length - 1) {
						// effect sound  
						byte[] buffer = new byte[byteData.readInt()];
						byteData.readFully(buffer);
						ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
						players[i] = Manager.createPlayer(bais, mediaTypes[i]);
						players[i].realize();
						bais.close();
					} else {
						// music sound
						musicData[i - players.length + 1] = new byte[byteData.readInt()];
						byteData.readFully(musicData[i - players.length + 1]);
					}
				}
				byteData.close();
			}
		} catch(Exception e) {
			e.printStackTrace();
			
		}
	}

	public final void playerUpdate(Player player, String event, Object data) {
		try {
			// Events are compared by reference, which works only if the player passes the
			// PlayerListener constant strings. A replaced track's late events are ignored.
			if(player == players[players.length - 1] && (event == "END_OF_MEDIA" || event == "STOPPED" || 
			                event == "endOfMedia" || event == "stopped")) {
				musicIndex = -1;
			}
		} catch(Exception ee) {
		}
	}

	public static void playSound(int soundIndex) {
		if(soundIndex < 0 | volume == 0) return;
		try {
			// Music starts only if the requested index is higher than the tracked one or the music
			// player is not running. Example: with track 5 playing, a request for 4 does nothing.
			if(soundIndex >= players.length - 1 && (soundIndex > musicIndex || (soundIndex <= musicIndex && 
			                players[players.length - 1].getState() != Player.STARTED))) {
				releasePlayer(effectIndex);
				releasePlayer(players.length - 1);
				loadPlayers(soundIndex);
				VolumeControl vc = (VolumeControl) players[players.length - 1].getControl("VolumeControl");
				// Volume 0..5 maps to level 0..100.
				vc.setLevel(20 * volume);
				players[players.length - 1].start();
				musicIndex = soundIndex;
			} else if(musicIndex == -1 && (soundIndex > effectIndex || (soundIndex <= effectIndex && 
			                players[effectIndex].getState() != Player.STARTED))) {
				// Effects play only while no music is tracked, by the same priority rule against
				// effectIndex.
				releasePlayer(effectIndex);
				VolumeControl vc = (VolumeControl) players[soundIndex].getControl("VolumeControl");
				vc.setLevel(20 * volume);
				players[soundIndex].start();
				effectIndex = soundIndex;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	private static void releasePlayer(int index) {
		try {
			if(index >= 0 && players != null && players[index] != null) {
				// The music player is closed and nulled because the next track gets a fresh player
				// from loadPlayers.
				if(index == players.length - 1) {
					if(players[index].getState() == Player.STARTED) {
						players[index].stop();
					}
					players[index].close();
					players[index] = null;
					musicIndex = -1;
				} else {
					effectIndex = -1;
					// An effect player is kept for reuse, so it is stopped and rewound, not closed.
					if(players[index].getState() == Player.STARTED) {
						players[index].stop();
						players[index].setMediaTime(0);
					}
				}
			}
		} catch(Exception e) {}
	}

	public static void stopAll() {
		releasePlayer(players.length - 1);
		releasePlayer(effectIndex);
	}

	public static void pauseAll() {
		// The index is recorded only when nothing is pending, so repeated pauses keep the first
		// track.
		if(!isMusicStopped() && pendingMusicIndex == -1) {
			pendingMusicIndex = musicIndex;
		}
		// stopMusic stops without closing, so resumeMusic can restart the same player, and it
		// clears musicIndex.
		stopMusic(players.length - 1);
		releasePlayer(effectIndex);
	}

	private static void stopMusic(int soundIndex) {
		try {
			if(soundIndex >= 0 && players != null && players[soundIndex] != null) {
				if(soundIndex == players.length - 1) {
					if(players[soundIndex].getState() == Player.STARTED) {
						players[soundIndex].stop();
					}
					musicIndex = -1;
				}
			}
		} catch(Exception e) {}
	}

	public static void resumeMusic() {
		int soundIndex = pendingMusicIndex;
		pendingMusicIndex = -1;
		if(volume == 0) {
			stopAll();
			return;
		} else if(soundIndex < 0) {
			return;
		}
		try {
			// After pauseAll musicIndex is -1, so this holds for any music index.
			if(soundIndex >= players.length - 1 && (soundIndex > musicIndex || (soundIndex <= musicIndex && 
			                players[players.length - 1].getState() != Player.STARTED))) {
				releasePlayer(effectIndex);
				VolumeControl vc = (VolumeControl) players[players.length - 1].getControl("VolumeControl");
				vc.setLevel(20 * volume);
				players[players.length - 1].start();
				musicIndex = soundIndex;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	private static boolean isMusicStopped() {
		return musicIndex == -1;
	}

	/**
	 * Volume cycles, going from 5 up to 0 here and from 0 down to 5 in volumeDown.
	 */
	public static void volumeUp() {
		volume++;
		if(volume>5) {
			volume=0;
		}
			
	}

	public static void volumeDown() {
		volume--;
		if(volume<0){
		    volume=5;
			
		}
	}
}
