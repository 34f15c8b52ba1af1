/*
 * Id-and-name record for one ground in an update snapshot.
 */
package ua.of.markiza.visualization3d.updater.dto;

public class GroundDto  extends EntityDto {
    public GroundDto(int id, String name) {
        super(id, name);
    }
}
