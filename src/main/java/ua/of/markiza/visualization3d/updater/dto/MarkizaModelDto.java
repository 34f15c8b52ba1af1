/*
 * Id-and-name record for one shape in an update snapshot.
 */
package ua.of.markiza.visualization3d.updater.dto;

public class MarkizaModelDto  extends EntityDto {
    public MarkizaModelDto(int id, String name) {
        super(id, name);
    }
}
