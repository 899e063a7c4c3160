// Stand-in for the Vault API, which Maven Central does not serve: only what ItsMyChunk calls.
package net.milkbowl.vault.economy;

// no economy is provided: ItsMyChunk only looks it up
public interface Economy {
}
