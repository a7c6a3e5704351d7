/*
 * Works out which reward features are available from five switches. Each feature needs the master
 * switch, direct rewards also need configured commands, and the shop needs credits.
 */
package uk.beltatra.playercare;

record RewardSettings(boolean masterEnabled, boolean directEnabled, boolean careCreditsEnabled, boolean shopEnabled,
                      boolean directCommandsConfigured) {
    boolean directAvailable() { return masterEnabled && directEnabled && directCommandsConfigured; }
    boolean creditsAvailable() { return masterEnabled && careCreditsEnabled; }
    boolean shopAvailable() { return creditsAvailable() && shopEnabled; }
    boolean rewardsVisible() { return directAvailable() || creditsAvailable(); }
}
