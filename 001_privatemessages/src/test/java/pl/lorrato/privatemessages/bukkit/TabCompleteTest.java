/*
 * Checks the suggestions of each command's tab completer through console lines "tab <player>
 * <command line>", each printing one "[player] tab: a, b" line. A trailing space asks for the next
 * argument. olga quits first, so her name appears only where a completer offers offline names.
 * alice is op, so the admin completers answer her.
 */
package pl.lorrato.privatemessages.bukkit;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TabCompleteTest {

    @TempDir
    Path dir;

    @Test
    void everyCompleterSuggestsWhatItsArgumentTakes() throws Exception {
        try (TestServer s = new TestServer(dir, Map.of())) {
            s.join("alice", "bob", "bobby", "olga");
            s.run("quit olga", "op alice");
            // Answers come back in input order, one line each, which the exact list comparison
            // relies on. No name starts with zz, so that line gets only the <player> placeholder,
            // and pmdelete after an id list expects nothing at all.
            List<String> out = s.run("tab bob msg bo", "tab bob m zz", "tab bob msg alice ", "tab bob pmignore A",
                    "tab alice pmhistory bo", "tab alice pmhistory -q ", "tab alice pmhistory -q bob range x ",
                    "tab alice pmdelete BEFORE ", "tab alice pmdelete bob,alice RANGE x ", "tab alice pmdelete 5 ",
                    "tab alice pmadmin player o", "tab alice pmadmin player bob ", "tab alice pmadmin player bob ignore ",
                    "tab alice pmmigrate al", "tab alice pmmigrate bob x ");
            assertEquals(List.of(
                    "[bob] tab: bob, bobby",
                    "[bob] tab: <player>",
                    "[bob] tab: <message>",
                    "[bob] tab: alice",
                    "[alice] tab: bob, bobby, *, -query",
                    "[alice] tab: alice, bob, bobby, ALL, AFTER, BEFORE, SINCE, TO, RANGE, <player1>,<player2>, <id>, <id1>,<id2>,...",
                    "[alice] tab: <endDate>",
                    "[alice] tab: <date>",
                    "[alice] tab: <endDate>",
                    "[alice] tab: ",
                    "[alice] tab: olga",
                    "[alice] tab: clear, ignore, spy, tips, toggle, sound",
                    "[alice] tab: add, remove",
                    "[alice] tab: alice",
                    "[alice] tab: --force"), out);
        }
    }

    @Test
    void adminCompletersSuggestNothingWithoutTheirPermission() throws Exception {
        // bob is not op. So pmdelete, pmadmin and pmmigrate return empty suggestions, pmhistory -q
        // still offers his own name, and the date after it gets nothing.
        try (TestServer s = new TestServer(dir, Map.of())) {
            s.join("bob");
            List<String> out = s.run("tab bob pmdelete ", "tab bob pmadmin ", "tab bob pmmigrate ", "tab bob pmhistory -q ",
                    "tab bob pmhistory -q bob before ");
            assertEquals(List.of("[bob] tab: ", "[bob] tab: ", "[bob] tab: ", "[bob] tab: bob", "[bob] tab: "), out);
        }
    }
}
