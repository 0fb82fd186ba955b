/*
 * Holds a base map version id and link sequence together with the original start and end
 * coordinates, plus public start and end locations that can be reassigned while the private
 * originals stay fixed; toString prints all six fields.
 */
package unnamed;

import com.galtanor.slutilities.type.SLCoordinate3D;

public final class SubPathInfo {
  private String baseMapVersionId;
  private LinkSequence baseLinkSequence;

  private SLCoordinate3D originalStartLocation;
  private SLCoordinate3D originalEndLocation;

  public SLCoordinate3D startLocation;
  public SLCoordinate3D endLocation;


  public SubPathInfo(String baseMapVersionId,
      LinkSequence baseLinkSequence,
      SLCoordinate3D originalStartLocation,
      SLCoordinate3D originalEndLocation
      )
  {
    this.baseMapVersionId = baseMapVersionId;
    this.baseLinkSequence = baseLinkSequence;
    this.originalStartLocation = originalStartLocation;
    this.originalEndLocation = originalEndLocation;
    // Both pairs refer to the same coordinate objects until startLocation or endLocation is
    // reassigned.
    this.startLocation = originalStartLocation;
    this.endLocation = originalEndLocation;
  }

  @Override
  public final String toString() {
    return "SubPathInfo " +
        "[baseMapVersionId=" + baseMapVersionId
        + ", baseLinkSequence=" + baseLinkSequence
        + ", originalStartLocation=" + originalStartLocation
        + ", originalEndLocation=" + originalEndLocation
        + ", startLocation=" + startLocation
        + ", endLocation=" + endLocation + "]";
  }
}
