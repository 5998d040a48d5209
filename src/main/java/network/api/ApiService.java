package network.api;

import com.welratec.btrackdriver.model.ActivationItem;
import com.welratec.btrackdriver.model.LoginImeiDetailItem;
import com.welratec.btrackdriver.model.LoginItem;
import com.welratec.btrackdriver.model.PointStatusItem;
import com.welratec.btrackdriver.model.StudentItem;
import com.welratec.btrackdriver.model.TripDetailItem;
import com.welratec.btrackdriver.model.TripOverviewItem;
import com.welratec.btrackdriver.model.TripRunningItem;

import g.b.c.o_2;

import java.util.ArrayList;

import k.w.c;

import p.a0.b;
import p.a0.d;
import p.a0.l_2;

public interface ApiService {
  /**
   * Has no members besides its own instance.
   */
  final class Holder {
        public static final Holder INSTANCE = new Holder();

        private Holder() {
    }
  }

  @d
  @l_2("mobileservice?method=doDriverRegister")
  Object doDriverRegister(@b("MobileNumber") String mobileNumber, @b("ImeiNo") String imeiNo, c<? super ApiResponse<LoginItem>> continuation);

  /**
   * This overload sends device, vehicle and school details and expects a list in DATA. The
   * overload below reaches the same server method with fewer fields and an untyped DATA. The two
   * are told apart only by their parameter lists, so adding or removing a parameter can change
   * which one a call binds to.
   */
  @d
  @l_2("mobileservice?method=doDriverLogin")
  Object doDriverLogin(@b("DriverId") int driverId, @b("MobileNumber") String mobileNumber, @b("ImeiNo") String imeiNo, @b("Password") String password, @b("OTP") String otp, @b("VerificationPassword") String verificationPassword, @b("FcmKey") String fcmKey, @b("DeviceType") String deviceType, @b("ProjectId") String projectId, @b("package") String packageName, @b("VersionCode") String versionCode, @b("Type") String type, @b("PhoneBrand") String phoneBrand, @b("PhoneModel") String phoneModel, @b("OSVersion") String osVersion, @b("AppVersion") String appVersion, @b("VehicleId") int vehicleId, @b("IsLicenceCheck") boolean isLicenceCheck, @b("SchoolId") int schoolId, @b("Logout") boolean logout, c<? super ApiResponse<ArrayList<o_2>>> continuation);

  @d
  @l_2("mobileservice?method=doDriverLogin")
  Object doDriverLogin(@b("DriverId") int driverId, @b("MobileNumber") String mobileNumber, @b("ImeiNo") String imeiNo, @b("Password") String password, @b("OTP") String otp, @b("VerificationPassword") String verificationPassword, @b("FcmKey") String fcmKey, @b("DeviceType") String deviceType, @b("Type") String type, @b("package") String packageName, @b("ProjectId") String projectId, @b("VersionCode") String versionCode, @b("Logout") boolean logout, c<? super ApiResponse<Object>> continuation);

  @d
  @l_2("mobileservice?method=getTripStudentPointDetailDriver")
  Object getTripStudentPointDetail(@b("TripId") int tripId, @b("ActualTripId") int actualTripId, @b("TripType") String tripType, c<? super ApiResponse<TripDetailItem>> continuation);

  @d
  @l_2("mobileservice?method=getDriverNextTrip")
  Object getDriverNextTrip(@b("DriverId") int driverId, c<? super ApiResponse<TripOverviewItem>> continuation);

  /**
   * TripStartTime is sent as a long, unlike the int ids.
   */
  @d
  @l_2("mobileservice?method=getRunningTripInfoDriver")
  Object getRunningTripInfo(@b("ActualTripId") int actualTripId, @b("CurrentLatLong") String currentLatLong, @b("EndPointLatLong") String endPointLatLong, @b("TripStartTime") long tripStartTime, c<? super ApiResponse<TripRunningItem>> continuation);

  @d
  @l_2("mobileservice?method=getActualTripPointStatus")
  Object getActualTripPointStatus(@b("TripDefinitionId") int tripDefinitionId, @b("ActualTripId") int actualTripId, c<? super ApiResponse<ArrayList<PointStatusItem>>> continuation);

  /**
   * Sends the driver's IMEI together with vehicle and push details.
   */
  @d
  @l_2("mobileservice?method=getNewImeiNumber")
  Object getNewImeiNumber(@b("DriverId") int driverId, @b("ImeiNo") String imeiNo, @b("VehicleId") int vehicleId, @b("FcmKey") String fcmKey, @b("DeviceType") String deviceType, @b("package") String packageName, c<? super ApiResponse<LoginImeiDetailItem>> continuation);

  @d
  @l_2("mobileservice?method=getToConnectStatus")
  Object getToConnectStatus(@b("activationkey") String activationKey, c<? super ApiResponse<ArrayList<ActivationItem>>> continuation);

  @d
  @l_2("mobileservice?method=getPointWiseStudentListForDashboard")
  Object getPointWiseStudentList(@b("StudentPointId") int studentPointId, @b("TripDefinitionId") int tripDefinitionId, @b("ActualTripId") int actualTripId, c<? super ApiResponse<StudentItem>> continuation);

  @d
  @l_2("mobileservice?method=addStudentAttendance")
  Object addStudentAttendance(@b("PointId") int pointId, @b("TripId") int tripId, @b("StudentId") String studentId, @b("QrCodeTag") String qrCodeTag, @b("IsBoarding") boolean isBoarding, @b("IsPresent") boolean isPresent, c<? super ApiResponse<Object>> continuation);

  /**
   * StudentIds and QrCodeTags are one string each, so the caller must join several values into a
   * single string.
   */
  @d
  @l_2("mobileservice?method=addStartPointEndPointAttendance")
  Object addStartPointEndPointAttendance(@b("ActualTripId") int actualTripId, @b("StudentIds") String studentIds, @b("QrCodeTags") String qrCodeTags, @b("IsPresent") boolean isPresent, c<? super ApiResponse<Object>> continuation);

  /**
   * DriverId is a String here, while the other calls send it as an int.
   */
  @d
  @l_2("mobileservice?method=getStudentInformationByNameOrId")
  Object getStudentInformationByNameOrId(@b("StudentName") String studentName, @b("StudentPointId") String studentPointId, @b("StudentIds") String studentIds, @b("QrCodes") String qrCodes, @b("ActualTripId") int actualTripId, @b("DriverId") String driverId, c<? super ApiResponse<ArrayList<StudentItem.StudentInfo>>> continuation);

  @d
  @l_2("mobileservice?method=getStudentsOnPoint")
  Object getStudentsOnPoint(@b("PointId") int pointId, @b("TripId") int tripId, c<? super ApiResponse<StudentItem>> continuation);

  @d
  @l_2("mobileservice?method=startPointEndPointAttendanceList")
  Object getStartPointEndPointAttendanceList(@b("ActualTripId") int actualTripId, c<? super ApiResponse<StudentItem>> continuation);

  /**
   * Path and point coordinates and times are passed as prepared strings. This interface does no
   * formatting.
   */
  @d
  @l_2("mobileservice?method=addNewTrip")
  Object addNewTrip(@b("TripName") String tripName, @b("DriverId") int driverId, @b("PathLatlong") String pathLatLong, @b("PointLatlong") String pointLatLong, @b("PathTime") String pathTime, @b("PointTime") String pointTime, c<? super ApiResponse<Object>> continuation);
}
