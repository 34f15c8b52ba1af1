/*
 * Bundles an availability flag with two catalog snapshots, an old one and a new one.
 */
package ua.of.markiza.visualization3d.updater;

import ua.of.markiza.visualization3d.models.InitDto;

public class UpdateResponse {
    public boolean isAvailable;
    public InitDto OldData;
    public InitDto NewData;
}
