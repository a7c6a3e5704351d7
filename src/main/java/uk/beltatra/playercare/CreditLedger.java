/*
 * Tracks each player's Care Credits in care-credits.yml. It stores earned and spent totals,
 * per-player shop purchase counts, per-offer sales totals, and markers for cases already imported.
 * The spendable balance is earned minus spent. importEarned raises the earned total from claimed
 * case rewards, while purchase and spend raise the spent total. Each change is written through
 * save, which replaces the file via a temporary file. If saving fails, save reloads the file so
 * that memory matches what is on disk.
 */
package uk.beltatra.playercare;

import java.io.File;
import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collection;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Atomically saved ledger keeping earned Care Credits separate from spending.
 */
final class CreditLedger {
    private final JavaPlugin plugin;
    private final File file;
    /**
     * Not final, because a failed save replaces it with a fresh load of the file.
     */
    private YamlConfiguration data;

    CreditLedger(JavaPlugin plugin) {
        this.plugin = plugin;
        file = new File(plugin.getDataFolder(), "care-credits.yml");
        data = YamlConfiguration.loadConfiguration(file);
    }

    synchronized int earned(UUID uuid) {
        // Missing entries read as 0, and stored negative values are clamped to 0.
        return Math.max(0, data.getInt("players." + uuid + ".earned", 0));
    }

    synchronized int spent(UUID uuid) {
        return Math.max(0, data.getInt("players." + uuid + ".spent", 0));
    }

    /**
     * Credits each claimed reward with positive points to its reporter once. The per-case marker
     * makes repeated calls add nothing. It returns false at the first overflow.
     */
    synchronized boolean importEarned(Collection<CaseFile> cases) {
        boolean changed = false;
        for (CaseFile c : cases) if (c.reporter != null && c.rewardClaimed && c.earnedCarePoints > 0) {
            String marker = "imported-cases." + c.id;
            if (data.getBoolean(marker, false)) continue;
            int before = earned(c.reporter);
            // Checked before adding, because before plus points could wrap past Integer.MAX_VALUE.
            if (before > Integer.MAX_VALUE - c.earnedCarePoints) {
                plugin.getLogger().warning("Care Credit overflow importing case #" + c.id);
                return false;
            }
            data.set("players." + c.reporter + ".earned", before + c.earnedCarePoints);
            data.set(marker, true); changed = true;
        }
        // When nothing new was imported, no write happens and the result is true.
        return !changed || save();
    }

    synchronized int shopBought(UUID uuid, String offerId) {
        return Math.max(0, data.getInt("players." + uuid + ".shop-items." + offerId, 0));
    }

    synchronized int shopTotal(String offerId) {
        return Math.max(0, data.getInt("shop-sales." + offerId, 0));
    }

    synchronized boolean purchase(UUID uuid, int cost, String offerId, int maxPerPlayer, int maxStock) {
        if (!ShopPolicy.validOfferId(offerId)) return false;
        int before = spent(uuid);
        int count = shopBought(uuid, offerId), sold = shopTotal(offerId);
        // The balance passed to the shop rules is earned minus spent, alongside this player's
        // purchase count and the offer's total sales checked against their limits.
        if (before > Integer.MAX_VALUE - cost || !ShopPolicy.canPurchase(earned(uuid) - before, cost, count, maxPerPlayer, sold, maxStock))
            return false;
        data.set("players." + uuid + ".spent", before + cost);
        data.set("players." + uuid + ".shop-items." + offerId, count + 1);
        // The offer's sales total is shared by all players and feeds the stock limit.
        data.set("shop-sales." + offerId, sold + 1);
        data.set("players." + uuid + ".last-redemption", "Shop reward: " + offerId);
        data.set("players." + uuid + ".last-time", System.currentTimeMillis());
        return save();
    }

    synchronized boolean spend(UUID uuid, int amount, String reason) {
        // Only amounts from 1 to 1,000,000 are accepted.
        if (amount < 1 || amount > 1_000_000) return false;
        int before = spent(uuid);
        // The balance must cover the amount. For example, with 50 earned and 30 spent the balance
        // is 20, so spending 25 is refused and spending 20 is allowed.
        if (before > Integer.MAX_VALUE - amount || earned(uuid) - before < amount) return false;
        data.set("players." + uuid + ".spent", before + amount);
        data.set("players." + uuid + ".last-redemption", CaseFile.safe(reason, 120));
        data.set("players." + uuid + ".last-time", System.currentTimeMillis());
        return save();
    }

    /**
     * Uses the same temporary-file-then-move pattern as case files, with a fallback to a
     * non-atomic replace.
     */
    private boolean save() {
        File temp = new File(file.getParentFile(), "care-credits.yml.tmp");
        try {
            data.save(temp);
            try { Files.move(temp.toPath(), file.toPath(), StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING); }
            catch (AtomicMoveNotSupportedException ignored) {
                Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            return true;
        } catch (IOException e) {
            // Reloading discards every unsaved change, including those the caller just made, so
            // memory returns to the last saved ledger.
            data = YamlConfiguration.loadConfiguration(file);
            plugin.getLogger().severe("Could not save Care Credits ledger: " + e.getMessage());
            return false;
        }
    }
}
