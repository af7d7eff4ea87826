// Stand-in for the Bukkit API, not the real thing.
// Used as it is, a sender is the console: it has every permission and its messages print plainly.
package org.bukkit.command;

import standin.StandInServer;

public class CommandSender {

    public void sendMessage(String message) {
        StandInServer.current.print(StandInServer.plain(message));
    }

    public boolean hasPermission(String permission) {
        return true;
    }
}
