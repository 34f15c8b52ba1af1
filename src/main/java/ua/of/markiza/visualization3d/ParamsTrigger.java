/*
 * Holds the lists of walls, grounds, surroundings, models and clothes, with one active item and
 * one index for each kind, so the user can cycle through the choices. The lists come in through
 * the Set* methods and must be set before Init, Next*, Active* or any lookup, since all of those
 * use them. Next* and PrevModel move the index with wraparound and make that item active.
 * Next*Index and PrevModelIndex only peek at the index. Update* and ChangeModelLoadState change a
 * model in the list in place and return that same list.
 */
package ua.of.markiza.visualization3d;

import java.util.ArrayList;

import ua.of.markiza.visualization3d.models.Cloth;
import ua.of.markiza.visualization3d.models.Ground;
import ua.of.markiza.visualization3d.models.MarkizaModel;
import ua.of.markiza.visualization3d.models.Surrounding;
import ua.of.markiza.visualization3d.models.TechDto;
import ua.of.markiza.visualization3d.models.Wall;

public class ParamsTrigger
{
    private Wall _activeWall;
    private Ground _activeGround;
    private Surrounding _activeSurrounding;
    private MarkizaModel _activeModel;
    private Cloth _activeCloth;

    private ArrayList<Wall> _walls;
    private ArrayList<Ground> _grounds;
    private ArrayList<Surrounding> _surroundings;
    private ArrayList<MarkizaModel> _models;
    private ArrayList<Cloth> _clothes;

    /**
     * These run parallel to the active fields and can be -1 when the active item is not in its
     * list. NextX then moves from -1 to 0.
     */
    int wallIndex, groundIndex, surroundingIndex, modelIndex, clothIndex;

    /**
     * Each index comes from indexOf, which matches by equals and gives -1 for an item that is not
     * in the list. The lists must already be set.
     */
    public void Init(Wall wall, Ground ground, Surrounding sur, Cloth cloth, MarkizaModel model)
    {
        _activeWall = wall;
        _activeGround = ground;
        _activeSurrounding = sur;
        _activeCloth = cloth;
        _activeModel = model;

        wallIndex = _walls.indexOf(_activeWall);
        groundIndex = _grounds.indexOf(_activeGround);
        surroundingIndex = _surroundings.indexOf(_activeSurrounding);
        modelIndex = _models.indexOf(_activeModel);
        clothIndex = _clothes.indexOf(_activeCloth);
    }

    /**
     * Wraps from the last item to the first: with 3 walls, index 2 becomes 0. On an empty list,
     * get throws IndexOutOfBoundsException.
     */
    public void NextWall()
    {
        if (wallIndex == _walls.size() - 1) wallIndex = 0;
        else wallIndex++;

        _activeWall = _walls.get(wallIndex);
    }
    public void NextGround()
    {
        if (groundIndex == _grounds.size() - 1) groundIndex = 0;
        else groundIndex++;

        _activeGround = _grounds.get(groundIndex);
    }
    public void NextSurrounding()
    {
        if (surroundingIndex == _surroundings.size() - 1) surroundingIndex = 0;
        else surroundingIndex++;

        _activeSurrounding = _surroundings.get(surroundingIndex);
    }

    public void NextModel()
    {
        if (modelIndex == _models.size() - 1) modelIndex = 0;
        else modelIndex++;

        _activeModel = _models.get(modelIndex);
    }

    /**
     * Wraps from 0 to the last item, e.g. with 5 models index 0 becomes 4; so does an index of -1.
     */
    public void PrevModel()
    {
        if (modelIndex <= 0) modelIndex = _models.size() - 1;
        else modelIndex--;

        _activeModel = _models.get(modelIndex);
    }

    public void NextCloth()
    {
        if (clothIndex == _clothes.size() - 1) clothIndex = 0;
        else clothIndex++;

        _activeCloth = _clothes.get(clothIndex);
    }

    /**
     * Gives the index NextWall would move to, using the same wrap, but changes nothing.
     */
    public int NextWallIndex()
    {
        return wallIndex == _walls.size() - 1 ? 0 : wallIndex + 1;
    }

    public int NextGroundIndex()
    {
        return groundIndex == _grounds.size() - 1 ? 0 : groundIndex + 1;
    }

    public int NextSurroundingIndex()
    {
        return surroundingIndex == _surroundings.size() - 1 ? 0 : surroundingIndex + 1;
    }

    public int NextModelIndex() {
        return modelIndex == _models.size() - 1 ? 0 : modelIndex + 1;
    }

    /**
     * Uses the same rule as PrevModel, so an index of 0 or -1 gives the last position.
     */
    public int PrevModelIndex() {
        return modelIndex <= 0 ? _models.size() - 1 : modelIndex - 1;
    }

    /**
     * Gives -1 when the cloth is not in the list.
     */
    public int GetClothIndex(Cloth cloth)
    {
        return _clothes.indexOf(cloth);
    }

    /**
     * These getters return the stored list object itself, so any change a caller makes to it shows
     * up here.
     */
    public ArrayList<MarkizaModel> Models() {
        return _models;
    }

    public ArrayList<Cloth> Clothes() {
        return _clothes;
    }

    public ArrayList<Wall> Walls()
    {
        return _walls;
    }

    public ArrayList<Ground> Grounds()
    {
        return _grounds;
    }

    public ArrayList<Surrounding> Surroundings()
    {
        return _surroundings;
    }

    /**
     * Each setter only stores the reference. The active item and index stay as they were, so call
     * Init or SetActive* after replacing a list.
     */
    public void SetModels(ArrayList<MarkizaModel> items)
    {
        _models = items;
    }

    public void SetClothes(ArrayList<Cloth> items)
    {
        _clothes = items;
    }

    public void SetWalls(ArrayList<Wall> items)
    {
        _walls = items;
    }

    public void SetGrounds(ArrayList<Ground> items)
    {
        _grounds = items;
    }

    public void SetSurroundings(ArrayList<Surrounding> items)
    {
        _surroundings = items;
    }

    /**
     * When nothing is active yet, the first wall becomes active. With an empty list it returns
     * null. The index fields are not touched here.
     */
    public Wall ActiveWall()
    {
        if (_activeWall == null && _walls.size() > 0) {
            _activeWall = _walls.get(0);
        }
        return _activeWall;
    }

    public Ground ActiveGround()
    {
        if (_activeGround == null && _grounds.size() > 0) {
            _activeGround = _grounds.get(0);
        }
        return _activeGround;
    }

    public Surrounding ActiveSurrounding()
    {
        if (_activeSurrounding == null && _surroundings.size() > 0) {
            _activeSurrounding = _surroundings.get(0);
        }
        return _activeSurrounding;
    }

    public MarkizaModel ActiveModel()
    {
        if (_activeModel == null && _models.size() > 0) {
            _activeModel = _models.get(0);
        }

        return _activeModel;
    }

    /**
     * Returns the previous model without making it active; an empty list throws here, and a model
     * not in the list gives the last one.
     */
    public MarkizaModel GetPrevModel()
    {
        // Unlike ActiveModel, this fallback does not check for an empty list before get(0).
        if (_activeModel == null)
        {
            _activeModel = _models.get(0);
        }

        // The position comes from a fresh lookup, not from modelIndex. With the active model at 0
        // of 3 models, it returns the model at 2.
        int index = _models.indexOf(_activeModel);
        if (index <= 0)
        {
            index = _models.size() - 1;
        }
        else
        {
            index--;
        }

        return _models.get(index);
    }

    public Cloth ActiveCloth()
    {
        if (_activeCloth == null && _clothes.size() > 0) {
            _activeCloth = _clothes.get(0);
        }

        return _activeCloth;
    }


    /**
     * Keeps clothIndex in step with the active cloth. A cloth that is not in the list gives -1,
     * and NextCloth then moves to 0.
     */
    public void SetActiveCloth(Cloth cloth)
    {
        _activeCloth = cloth;
        clothIndex = _clothes.indexOf(cloth);
    }

    public void SetActiveModel(MarkizaModel model)
    {
        _activeModel = model;
        modelIndex = _models.indexOf(model);
    }

    public void SetActiveSurrounding(Surrounding surr)
    {
        _activeSurrounding = surr;
        surroundingIndex = _surroundings.indexOf(surr);
    }

    /**
     * Sets TechInfo both on the active reference and on the list entry that equals it. If the
     * active model is not in the list, get(-1) throws IndexOutOfBoundsException.
     */
    public ArrayList<MarkizaModel> UpdateActiveModel(TechDto techDto)
    {
        _activeModel.TechInfo = techDto;
        _models.get(_models.indexOf(_activeModel)).TechInfo = techDto;
        return _models;
    }

    public ArrayList<MarkizaModel> UpdateModel(TechDto techDto, MarkizaModel model)
    {
        _models.get(_models.indexOf(model)).TechInfo = techDto;
        return _models;
    }

    /**
     * The entry is found by equals. A model that is not in the list makes get(-1) throw.
     */
    public ArrayList<MarkizaModel> ChangeModelLoadState(MarkizaModel model, int state)
    {
        _models.get(_models.indexOf(model)).LoadState = state;
        return _models;
    }

    /**
     * Writes the path both on the active model and on the list entry that equals it. Both are
     * needed when they are different objects.
     */
    public ArrayList<MarkizaModel> UpdatePhotoPathActiveModel(String photoPath)
    {
        _activeModel.PhotoPath = photoPath;
        _models.get(_models.indexOf(_activeModel)).PhotoPath = photoPath;
        return _models;
    }

    public ArrayList<MarkizaModel> UpdatePhotoPathModel(String photoPath, MarkizaModel model)
    {
        _models.get(_models.indexOf(model)).PhotoPath = photoPath;
        return _models;
    }

    /**
     * Scans the list in order and returns the first entry whose Id matches, or null when none
     * does. The other get*ById methods work the same way.
     */
    public Wall getWallById(int wallId)
    {
        Wall result = null;
        for (Wall wall : _walls) {
            if (wall.Id == wallId) {
                result = wall;
                break;
            }
        }
        return result;
    }

    public Ground getGroundById(int groundId)
    {
        Ground result = null;
        for (Ground ground : _grounds) {
            if (ground.Id == groundId) {
                result = ground;
                break;
            }
        }
        return result;
    }

    public Surrounding getSurroundingById(int surroundingId)
    {
        Surrounding result = null;
        for (Surrounding surrounding : _surroundings) {
            if (surrounding.Id == surroundingId) {
                result = surrounding;
                break;
            }
        }
        return result;
    }

    public MarkizaModel getModelById(int id)
    {
        MarkizaModel result = null;
        for (MarkizaModel model : _models) {
            if (model.Id == id) {
                result = model;
                break;
            }
        }
        return result;
    }

    public Cloth getClothById(int id)
    {
        Cloth result = null;
        for (Cloth cloth : _clothes) {
            if (cloth.Id == id) {
                result = cloth;
                break;
            }
        }
        return result;
    }
}
