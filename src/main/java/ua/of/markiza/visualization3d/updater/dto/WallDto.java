/*
 * Id-and-name record for one wall in an update snapshot.
 */
package ua.of.markiza.visualization3d.updater.dto;

public class WallDto  extends EntityDto {
    public WallDto(int id, String name) {
        super(id, name);
    }
}
