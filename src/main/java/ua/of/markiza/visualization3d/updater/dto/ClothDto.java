/*
 * Id-and-name record for one texture in an update snapshot.
 */
package ua.of.markiza.visualization3d.updater.dto;

public class ClothDto  extends EntityDto {
    public ClothDto(int id, String name) {
        super(id, name);
    }
}
