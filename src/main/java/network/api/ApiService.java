/*
 * Retrofit endpoint interface whose methods each send a form-encoded POST to the same relative
 * path, mobileservice, and choose the server operation through the method query parameter. The
 * path is resolved against the base URL given to ApiClient.initRetrofit, which Retrofit requires
 * to end in a slash. Each method takes a Continuation, which makes it a Kotlin suspend function
 * that must be called from a coroutine. The decoded body always arrives as an ApiResponse, but the
 * type of its data differs per call.
 */
package network.api;

import com.welratec.btrackdriver.model.ActivationItem;
import com.welratec.btrackdriver.model.LoginImeiDetailItem;
import com.welratec.btrackdriver.model.LoginItem;
import com.welratec.btrackdriver.model.PointStatusItem;
import com.welratec.btrackdriver.model.StudentItem;
import com.welratec.btrackdriver.model.TripDetailItem;
import com.welratec.btrackdriver.model.TripOverviewItem;
import com.welratec.btrackdriver.model.TripRunningItem;

import com.google.gson.JsonObject;

import java.util.ArrayList;

import kotlin.coroutines.Continuation;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiService {
  final class Holder {
        public static final Holder INSTANCE = new Holder();

        private Holder() {
    }
  }

  /**
   * Sends only the phone number and the device IMEI, and the reply's data is decoded as a
   * LoginItem.
   */
  @FormUrlEncoded
  @POST("mobileservice?method=doDriverRegister")
  Object doDriverRegister(@Field("MobileNumber") String mobileNumber, @Field("ImeiNo") String imeiNo, Continuation<? super ApiResponse<LoginItem>> continuation);

  /**
   * Besides credentials and OTP, this overload reports phone brand, model, OS and app version,
   * plus vehicle, school and licence-check values. Retrofit sends ints and booleans in their
   * string form, such as "0" or "true", and leaves out any field whose value is null. The
   * packageName argument travels under the field name package.
   */
  @FormUrlEncoded
  @POST("mobileservice?method=doDriverLogin")
  Object doDriverLogin(@Field("DriverId") int driverId, @Field("MobileNumber") String mobileNumber, @Field("ImeiNo") String imeiNo, @Field("Password") String password, @Field("OTP") String otp, @Field("VerificationPassword") String verificationPassword, @Field("FcmKey") String fcmKey, @Field("DeviceType") String deviceType, @Field("ProjectId") String projectId, @Field("package") String packageName, @Field("VersionCode") String versionCode, @Field("Type") String type, @Field("PhoneBrand") String phoneBrand, @Field("PhoneModel") String phoneModel, @Field("OSVersion") String osVersion, @Field("AppVersion") String appVersion, @Field("VehicleId") int vehicleId, @Field("IsLicenceCheck") boolean isLicenceCheck, @Field("SchoolId") int schoolId, @Field("Logout") boolean logout, Continuation<? super ApiResponse<ArrayList<JsonObject>>> continuation);

  /**
   * Shorter overload that hits the same server method without the device, vehicle and school
   * fields. Its data is an untyped Object, so Gson yields maps, lists or primitives.
   */
  @FormUrlEncoded
  @POST("mobileservice?method=doDriverLogin")
  Object doDriverLogin(@Field("DriverId") int driverId, @Field("MobileNumber") String mobileNumber, @Field("ImeiNo") String imeiNo, @Field("Password") String password, @Field("OTP") String otp, @Field("VerificationPassword") String verificationPassword, @Field("FcmKey") String fcmKey, @Field("DeviceType") String deviceType, @Field("Type") String type, @Field("package") String packageName, @Field("ProjectId") String projectId, @Field("VersionCode") String versionCode, @Field("Logout") boolean logout, Continuation<? super ApiResponse<Object>> continuation);

  /**
   * Sends both the trip id and the actual-trip id together with the trip type string, and the
   * reply is a single TripDetailItem rather than a list.
   */
  @FormUrlEncoded
  @POST("mobileservice?method=getTripStudentPointDetailDriver")
  Object getTripStudentPointDetail(@Field("TripId") int tripId, @Field("ActualTripId") int actualTripId, @Field("TripType") String tripType, Continuation<? super ApiResponse<TripDetailItem>> continuation);

  @FormUrlEncoded
  @POST("mobileservice?method=getDriverNextTrip")
  Object getDriverNextTrip(@Field("DriverId") int driverId, Continuation<? super ApiResponse<TripOverviewItem>> continuation);

  /**
   * Both positions are passed as preformatted strings, and the start time is a long sent as its
   * decimal digits.
   */
  @FormUrlEncoded
  @POST("mobileservice?method=getRunningTripInfoDriver")
  Object getRunningTripInfo(@Field("ActualTripId") int actualTripId, @Field("CurrentLatLong") String currentLatLong, @Field("EndPointLatLong") String endPointLatLong, @Field("TripStartTime") long tripStartTime, Continuation<? super ApiResponse<TripRunningItem>> continuation);

  /**
   * Unlike the trip-detail call, data here is a list of PointStatusItem with one element per entry
   * in the server's array.
   */
  @FormUrlEncoded
  @POST("mobileservice?method=getActualTripPointStatus")
  Object getActualTripPointStatus(@Field("TripDefinitionId") int tripDefinitionId, @Field("ActualTripId") int actualTripId, Continuation<? super ApiResponse<ArrayList<PointStatusItem>>> continuation);

  /**
   * Sends the driver, vehicle, IMEI, push key, device type and package, and receives a
   * LoginImeiDetailItem.
   */
  @FormUrlEncoded
  @POST("mobileservice?method=getNewImeiNumber")
  Object getNewImeiNumber(@Field("DriverId") int driverId, @Field("ImeiNo") String imeiNo, @Field("VehicleId") int vehicleId, @Field("FcmKey") String fcmKey, @Field("DeviceType") String deviceType, @Field("package") String packageName, Continuation<? super ApiResponse<LoginImeiDetailItem>> continuation);

  /**
   * This is the only call with a lower-case field name, and the key must match the server's
   * spelling exactly.
   */
  @FormUrlEncoded
  @POST("mobileservice?method=getToConnectStatus")
  Object getToConnectStatus(@Field("activationkey") String activationKey, Continuation<? super ApiResponse<ArrayList<ActivationItem>>> continuation);

  @FormUrlEncoded
  @POST("mobileservice?method=getPointWiseStudentListForDashboard")
  Object getPointWiseStudentList(@Field("StudentPointId") int studentPointId, @Field("TripDefinitionId") int tripDefinitionId, @Field("ActualTripId") int actualTripId, Continuation<? super ApiResponse<StudentItem>> continuation);

  /**
   * IsBoarding and IsPresent are independent flags, so this one endpoint records any combination
   * of boarding and presence. StudentId is a String here, while the point and trip ids are ints.
   */
  @FormUrlEncoded
  @POST("mobileservice?method=addStudentAttendance")
  Object addStudentAttendance(@Field("PointId") int pointId, @Field("TripId") int tripId, @Field("StudentId") String studentId, @Field("QrCodeTag") String qrCodeTag, @Field("IsBoarding") boolean isBoarding, @Field("IsPresent") boolean isPresent, Continuation<? super ApiResponse<Object>> continuation);

  /**
   * Records several students in one request, since StudentIds and QrCodeTags are each a single
   * string. One IsPresent value applies to all of them.
   */
  @FormUrlEncoded
  @POST("mobileservice?method=addStartPointEndPointAttendance")
  Object addStartPointEndPointAttendance(@Field("ActualTripId") int actualTripId, @Field("StudentIds") String studentIds, @Field("QrCodeTags") String qrCodeTags, @Field("IsPresent") boolean isPresent, Continuation<? super ApiResponse<Object>> continuation);

  /**
   * Null search keys are left out of the form, so the server sees only the keys the caller
   * supplies. DriverId is a String here, unlike the int used by the login calls.
   */
  @FormUrlEncoded
  @POST("mobileservice?method=getStudentInformationByNameOrId")
  Object getStudentInformationByNameOrId(@Field("StudentName") String studentName, @Field("StudentPointId") String studentPointId, @Field("StudentIds") String studentIds, @Field("QrCodes") String qrCodes, @Field("ActualTripId") int actualTripId, @Field("DriverId") String driverId, Continuation<? super ApiResponse<ArrayList<StudentItem.StudentInfo>>> continuation);

  @FormUrlEncoded
  @POST("mobileservice?method=getStudentsOnPoint")
  Object getStudentsOnPoint(@Field("PointId") int pointId, @Field("TripId") int tripId, Continuation<? super ApiResponse<StudentItem>> continuation);

  @FormUrlEncoded
  @POST("mobileservice?method=startPointEndPointAttendanceList")
  Object getStartPointEndPointAttendanceList(@Field("ActualTripId") int actualTripId, Continuation<? super ApiResponse<StudentItem>> continuation);

  /**
   * Path and point coordinates and their times each go as one string field, so the caller must
   * serialise them before the call.
   */
  @FormUrlEncoded
  @POST("mobileservice?method=addNewTrip")
  Object addNewTrip(@Field("TripName") String tripName, @Field("DriverId") int driverId, @Field("PathLatlong") String pathLatLong, @Field("PointLatlong") String pointLatLong, @Field("PathTime") String pathTime, @Field("PointTime") String pointTime, Continuation<? super ApiResponse<Object>> continuation);
}
