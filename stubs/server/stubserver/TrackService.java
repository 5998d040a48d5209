/*
 * Loads the school, vehicles, drivers, students and trips from a JSON file with Gson and takes the
 * time zone from the school record; OTPs, logins, positions and trip runs are then kept in memory
 * only. A GPS record reaching position is stored and may start a run of the open leg whose first
 * stop lies nearest, or end the run at its last stop. Before each lookup, running ends any run
 * whose window has passed. call routes a method name to its handler and turns an
 * IllegalArgumentException into a FAIL answer. The entry points are synchronized, so the socket
 * and HTTP threads take turns on this state.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Part of the stand-in for the school's tracking server (started by the README command and by
 * tests): the records of the data file, the state kept in memory (OTPs, GPS positions, running
 * trips, attendance) and the answer of every `mobileservice` method the app calls. Every answer
 * is computed from the data file and from what the app sent.
 */
public final class TrackService {
    public static final class School {
        public int id;
        public String activationKey, name, url, socketIp, senderId, serverKey, timeZone;
        public long tripStartBuffer;
    }

    public static final class Vehicle {
        public int id;
        public String number, imei;
    }

    public static final class Driver {
        public int id;
        public String mobile, password;
        public int vehicle;
    }

    public static final class Student {
        public int id;
        public String firstName, lastName, division, address, tag;
        @SerializedName("class")
        public String className;
    }

    public static final class Stop {
        public int id;
        public String name, location;
        public double lat, lng;
        public int tolerance;
        public List<Integer> students = new ArrayList<>();
    }

    public static final class Trip {
        public int id;
        public String name;
        public int driver, vehicle;
        public List<Integer> days = new ArrayList<>();
        /** Clock times "HH:mm" of the window's start and end; null when the trip has no such leg. */
        public String[] pickup, drop;
        public List<Stop> stops = new ArrayList<>();
        /** The recorded path of a trip added by addNewTrip, as {latitude, longitude}. */
        public List<double[]> path = new ArrayList<>();
    }

    /** One GPS record received on the socket, with the server's clock time of its arrival. */
    public record Position(String imei, double lat, double lng, long time, String record) { }

    /** One leg (pickup or drop) of a trip on one date, its window as epoch millis. */
    record Leg(Trip trip, boolean pickup, long start, long end) { }

    /** A run of one leg: started by the vehicle's position inside the window. */
    static final class ActualTrip {
        final int id;
        final Trip trip;
        final boolean pickup;
        final LocalDate date;
        final long windowEnd;
        long startedAt;
        long end;
        final Map<Integer, Long> visited = new LinkedHashMap<>();
        /** Keyed "studentId/B" (boarding) or "studentId/A" (alighting). */
        final Map<String, Boolean> attendance = new LinkedHashMap<>();
        final Map<String, Integer> attendancePoint = new LinkedHashMap<>();

        ActualTrip(int id, Leg leg, LocalDate date) {
            this.id = id;
            this.trip = leg.trip;
            this.pickup = leg.pickup;
            this.date = date;
            this.windowEnd = leg.end;
        }
    }

    private static final Gson GSON = new Gson();
    private static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH);

    School school;
    List<Vehicle> vehicles = new ArrayList<>();
    List<Driver> drivers = new ArrayList<>();
    List<Student> students = new ArrayList<>();
    List<Trip> trips = new ArrayList<>();

    private transient ZoneId zone;
    private final transient Map<String, String> otps = new LinkedHashMap<>();
    private final transient Set<Integer> loggedIn = new LinkedHashSet<>();
    private final transient List<Position> positions = new ArrayList<>();
    private final transient Map<Integer, ActualTrip> actuals = new LinkedHashMap<>();
    private transient int nextActualId = 1001;
    private final transient Random random = new Random();

    static TrackService load(Path dataFile) throws java.io.IOException {
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            TrackService service = GSON.fromJson(reader, TrackService.class);
            service.zone = ZoneId.of(service.school.timeZone);
            return service;
        }
    }

    // ---- what tests observe ----

    synchronized String lastOtp(String mobile) {
        return otps.get(mobile);
    }

    synchronized List<Position> positions() {
        return new ArrayList<>(positions);
    }

    synchronized int runningActualTripId(int driverId) {
        ActualTrip actual = running(a -> a.trip.driver == driverId);
        return actual == null ? 0 : actual.id;
    }

    synchronized Boolean attendance(int actualTripId, int studentId, boolean boarding) {
        ActualTrip actual = actuals.get(actualTripId);
        return actual == null ? null : actual.attendance.get(studentId + (boarding ? "/B" : "/A"));
    }

    synchronized boolean loggedIn(int driverId) {
        return loggedIn.contains(driverId);
    }

    synchronized void assignVehicle(int driverId, int vehicleId) {
        driver(driverId).vehicle = vehicleId;
    }

    synchronized Trip trip(String name) {
        return trips.stream().filter(t -> t.name.equals(name)).findFirst().orElse(null);
    }

    // ---- the GPS socket ----

    /** Keeps the record's position; false when the record is malformed or its IMEI unknown. */
    synchronized boolean position(String record) {
        String[] f = record.split(",", -1);
        if (f.length < 5) return false;
        Vehicle vehicle = vehicles.stream().filter(v -> v.imei.equals(f[2].trim())).findFirst().orElse(null);
        if (vehicle == null) return false;
        double lat, lng;
        try {
            lat = Double.parseDouble(f[3].trim());
            lng = Double.parseDouble(f[4].trim());
        } catch (NumberFormatException e) {
            return false;
        }
        long now = System.currentTimeMillis();
        positions.add(new Position(vehicle.imei, lat, lng, now, record));
        ActualTrip actual = running(a -> a.trip.vehicle == vehicle.id);
        boolean started = false;
        if (actual == null) {
            // Of the windows open now, the leg whose first stop is nearest to the vehicle starts.
            Leg best = null;
            double bestDistance = Double.MAX_VALUE;
            for (Trip trip : trips) {
                if (trip.vehicle != vehicle.id || trip.stops.isEmpty()) continue;
                for (Leg leg : legsToday(trip)) {
                    if (leg.start > now || now > leg.end || ranToday(leg)) continue;
                    double d = distance(lat, lng, legStops(trip, leg.pickup).get(0));
                    if (d < bestDistance) {
                        best = leg;
                        bestDistance = d;
                    }
                }
            }
            if (best == null) return true;
            actual = new ActualTrip(nextActualId++, best, today());
            actuals.put(actual.id, actual);
            actual.startedAt = now;
            started = true;
            System.out.println("[track-server] trip " + best.trip.id + " (" + type(best.pickup) + ") started as actual trip " + actual.id);
        }
        List<Stop> stops = legStops(actual.trip, actual.pickup);
        Stop last = stops.get(stops.size() - 1);
        for (Stop stop : stops) {
            if (stop != last && distance(lat, lng, stop) <= stop.tolerance) actual.visited.putIfAbsent(stop.id, now);
        }
        // The end stop ends the trip, unless the vehicle stood there when the trip started.
        if (!started && distance(lat, lng, last) <= last.tolerance) {
            actual.visited.putIfAbsent(last.id, now);
            actual.end = now;
            System.out.println("[track-server] actual trip " + actual.id + " ended at its end stop");
        }
        return true;
    }

    // ---- the HTTP methods ----

    synchronized JsonObject call(String method, Map<String, String> f) {
        try {
            switch (method == null ? "" : method) {
                case "getToConnectStatus": return connect(f.get("activationkey"));
                case "doDriverRegister": return register(f.get("MobileNumber"));
                case "doDriverLogin": return login(f);
                case "getDriverNextTrip": return nextTrip(integer(f.get("DriverId")));
                case "getTripStudentPointDetailDriver": return tripPoints(f);
                case "getActualTripPointStatus": return pointStatus(f);
                case "getRunningTripInfoDriver": return runningInfo(integer(f.get("ActualTripId")));
                case "getPointWiseStudentListForDashboard": {
                    Trip trip = trip(integer(f.get("TripDefinitionId")));
                    return pointStudents(trip, actualOf(trip, integer(f.get("ActualTripId"))), integer(f.get("StudentPointId")));
                }
                case "getStudentsOnPoint": return studentsOnPoint(f);
                case "startPointEndPointAttendanceList": return wholeTripList(integer(f.get("ActualTripId")));
                case "getStudentInformationByNameOrId": return findStudents(f);
                case "addStudentAttendance": return addAttendance(f);
                case "addStartPointEndPointAttendance": return addWholeTripAttendance(f);
                case "getNewImeiNumber": return vehicleOf(integer(f.get("DriverId")));
                case "addNewTrip": return addTrip(f);
                default: return fail("Unknown method " + method);
            }
        } catch (IllegalArgumentException e) {
            return fail(e.getMessage());
        }
    }

    private JsonObject connect(String key) {
        if (key == null || !key.trim().equalsIgnoreCase(school.activationKey)) return fail("Invalid server name");
        return success("", list(obj("IPADDRESS", school.socketIp, "SERVERNAME", school.name, "SERVERURL", school.url,
                "SENDERID", school.senderId, "SERVERKEY", school.serverKey)));
    }

    private JsonObject register(String mobile) {
        Driver driver = drivers.stream().filter(d -> d.mobile.equals(mobile)).findFirst().orElse(null);
        if (driver == null) return fail("This mobile number is not registered with the school");
        boolean passwordMode = driver.password != null && !driver.password.isEmpty();
        if (!passwordMode) {
            String otp = String.format("%04d", random.nextInt(10000));
            otps.put(mobile, otp);
            System.out.println("[track-server] SMS to " + mobile + ": " + otp + " is your OTP to log in to the driver app");
        }
        return success(passwordMode ? "Enter your password" : "OTP sent", obj("DRIVER_ID", driver.id, "PASSWORD", "", "OTP", "",
                "VEHICLE_ID", driver.vehicle, "DEVICE_IMEI_NO", vehicle(driver.vehicle).imei, "SCHOOL_ID", school.id,
                "display_verification", passwordMode));
    }

    private JsonObject login(Map<String, String> f) {
        Driver driver = drivers.stream().filter(d -> d.id == integer(f.get("DriverId"))).findFirst().orElse(null);
        if (driver == null) return fail("Driver not found");
        if (Boolean.parseBoolean(f.get("Logout"))) {
            loggedIn.remove(driver.id);
            return success("Logged out", null);
        }
        if (Boolean.parseBoolean(f.get("IsLicenceCheck"))) {
            // This stand-in holds no licence for the school: the check always refuses.
            JsonObject refused = fail("The licence of this school has expired");
            refused.addProperty("LICENSE", "EXPIRED");
            return refused;
        }
        String mobile = f.get("MobileNumber");
        if (mobile != null && !mobile.isEmpty() && !mobile.equals(driver.mobile)) return fail("Mobile number does not match the driver");
        if (driver.password != null && !driver.password.isEmpty()) {
            if (!driver.password.equals(f.get("VerificationPassword"))) return fail("Invalid password");
        } else {
            String otp = f.get("OTP");
            if (otp == null || !otp.equals(otps.get(driver.mobile))) return fail("Invalid OTP");
        }
        loggedIn.add(driver.id);
        return success("Login successful", list(obj("USERTIMEZONE", school.timeZone, "trip_start_buffer_time", school.tripStartBuffer)));
    }

    private JsonObject nextTrip(int driverId) {
        driver(driverId);
        JsonArray today = new JsonArray();
        List<Leg> legs = new ArrayList<>();
        for (Trip trip : trips) {
            if (trip.driver != driverId || !trip.days.contains(weekday(today()))) continue;
            today.add(tripDetail(trip, null));
            legs.addAll(legsToday(trip));
        }
        ActualTrip actual = running(a -> a.trip.driver == driverId);
        Leg next = null;
        if (actual != null) {
            next = legOf(actual.trip, actual.pickup);
        } else {
            // The next trip is the leg that starts first among those not yet over today.
            long now = System.currentTimeMillis();
            legs.sort((a, b) -> a.start != b.start ? Long.compare(a.start, b.start) : Integer.compare(a.trip.id, b.trip.id));
            next = legs.stream().filter(l -> l.end >= now && !ranToday(l)).findFirst().orElse(null);
        }
        JsonObject info = next == null ? null : tripDetail(next.trip, next);
        // The running leg's start is the clock time its run started.
        if (actual != null) info.addProperty("pickup_trip_time_start", clock(actual.startedAt));
        return success("", obj("today_trips", today, "next_trip_info", info,
                "actual_trip_id", actual == null ? 0 : actual.id));
    }

    /** A trip of today; the chosen leg (next_trip_info) also fills the unprefixed keys the dashboard shows. */
    private JsonObject tripDetail(Trip trip, Leg leg) {
        Leg pickup = legOf(trip, true), drop = legOf(trip, false);
        Leg shown = leg != null ? leg : pickup;
        JsonObject o = obj("schedule_days", trip.days, "trip_type", type(leg != null ? leg.pickup : pickup != null),
                "no_of_students", tripStudents(trip).size(), "trip_name", trip.name, "trip_definition_id", trip.id,
                "vehicle_no", vehicle(trip.vehicle).number, "is_pickup_available", pickup != null, "is_drop_available", drop != null);
        if (shown != null) {
            o.addProperty("trip_start_time", shown.start);
            o.addProperty("trip_end_time", shown.end);
            o.addProperty("pickup_trip_time_start", clock(shown.start));
            o.addProperty("pickup_trip_time_end", clock(shown.end));
            o.addProperty("trip_duration", duration(shown));
        }
        if (drop != null) {
            o.addProperty("drop_trip_start_time", drop.start);
            o.addProperty("drop_trip_end_time", drop.end);
            o.addProperty("drop_trip_time_start", clock(drop.start));
            o.addProperty("drop_trip_time_end", clock(drop.end));
            o.addProperty("trip_duration_drop", duration(drop));
        }
        return o;
    }

    private JsonObject tripPoints(Map<String, String> f) {
        Trip trip = trip(integer(f.get("TripId")));
        ActualTrip actual = actualOf(trip, integer(f.get("ActualTripId")));
        boolean pickup = actual != null ? actual.pickup : trip.pickup != null && !"drop".equalsIgnoreCase(f.get("TripType"));
        JsonArray points = new JsonArray();
        for (Stop stop : legStops(trip, pickup)) {
            JsonArray kids = new JsonArray();
            for (int id : stop.students) {
                Student s = student(id);
                kids.add(obj("imageid", s.id, "division", s.division, "class", s.className, "address", s.address,
                        "last_name", s.lastName, "first_name", s.firstName));
            }
            points.add(obj("students", kids, "is_visited", actual != null && actual.visited.containsKey(stop.id),
                    "latitude", stop.lat, "longitude", stop.lng, "location", stop.location, "point_name", stopName(stop, pickup),
                    "student_point_id", stop.id, "distance_tolerance", stop.tolerance));
        }
        return success("", obj("point_detail", points, "total_students", tripStudents(trip).size()));
    }

    private JsonObject pointStatus(Map<String, String> f) {
        Trip trip = trip(integer(f.get("TripDefinitionId")));
        ActualTrip actual = actualOf(trip, integer(f.get("ActualTripId")));
        boolean pickup = actual != null ? actual.pickup : defaultLeg(trip);
        List<Stop> stops = legStops(trip, pickup);
        JsonArray list = new JsonArray();
        for (int i = 0; i < stops.size(); i++) {
            Stop stop = stops.get(i);
            String status = "Upcoming";
            if (actual != null && actual.visited.containsKey(stop.id)) {
                status = "Visited";
            } else if (actual != null) {
                boolean passed = actual.end != 0;
                for (Stop later : stops.subList(i + 1, stops.size())) passed |= actual.visited.containsKey(later.id);
                if (passed) status = "Missed";
            }
            list.add(obj("point_id", stop.id, "point_status", status, "students", String.valueOf(stop.students.size()), "type", type(pickup)));
        }
        return success("", list);
    }

    private JsonObject runningInfo(int actualTripId) {
        ActualTrip actual = actuals.get(actualTripId);
        running(a -> false);
        return success("", obj("visited_points", actual == null ? List.of() : new ArrayList<>(actual.visited.keySet()),
                "trip_running", actual != null && actual.end == 0));
    }

    private JsonObject studentsOnPoint(Map<String, String> f) {
        ActualTrip actual = actualTrip(integer(f.get("TripId")));
        return pointStudents(actual.trip, actual, integer(f.get("PointId")));
    }

    private JsonObject pointStudents(Trip trip, ActualTrip actual, int pointId) {
        boolean pickup = actual != null ? actual.pickup : defaultLeg(trip);
        Stop stop = stop(trip, pointId);
        return success("", studentItem(trip, pickup, stop, actual, stop.students));
    }

    private JsonObject wholeTripList(int actualTripId) {
        ActualTrip actual = actualTrip(actualTripId);
        List<Stop> stops = legStops(actual.trip, actual.pickup);
        Stop point = actual.pickup ? stops.get(stops.size() - 1) : stops.get(0);
        return success("", studentItem(actual.trip, actual.pickup, point, actual, tripStudents(actual.trip)));
    }

    private JsonObject studentItem(Trip trip, boolean pickup, Stop point, ActualTrip actual, List<Integer> ids) {
        JsonArray infos = new JsonArray();
        for (int id : ids) infos.add(studentInfo(student(id), trip, pickup, point, actual));
        return obj("student_info", infos, "point_info", obj("no_of_students", ids.size(), "point_name", stopName(point, pickup),
                "point_address", point.location, "trip_type", type(pickup)));
    }

    /** A student as seen at a point of a trip's leg; the action tells whether the student boards or alights there. */
    private JsonObject studentInfo(Student s, Trip trip, boolean pickup, Stop point, ActualTrip actual) {
        boolean boarding = pickup != (point != null && isWholeTripPoint(trip, pickup, point));
        Stop own = trip == null ? null : trip.stops.stream().filter(st -> st.students.contains(s.id)).findFirst().orElse(null);
        boolean onPoint = point == null || own == point || isWholeTripPoint(trip, pickup, point);
        String key = s.id + (boarding ? "/B" : "/A");
        Integer markedAt = actual == null ? null : actual.attendancePoint.get(s.id + "/B");
        return obj("student_id", s.id, "first_name", s.firstName, "last_name", s.lastName, "class", s.className,
                "division", s.division, "address", s.address, "tag", s.tag, "imageid", s.id, "action", type(boarding),
                "is_attend", actual != null && Boolean.TRUE.equals(actual.attendance.get(key)),
                "other_trip_student", trip != null && own == null, "other_point_student", own != null && !onPoint,
                "boarded_from_other_point", own != null && markedAt != null && markedAt != own.id);
    }

    private JsonObject findStudents(Map<String, String> f) {
        ActualTrip actual = actuals.get(integer(f.get("ActualTripId")));
        Trip trip = actual == null ? null : actual.trip;
        boolean pickup = actual == null || actual.pickup;
        Stop point = trip == null ? null : trip.stops.stream().filter(st -> String.valueOf(st.id).equals(f.get("StudentPointId"))).findFirst().orElse(null);
        String name = f.get("StudentName");
        List<String> ids = split(f.get("StudentIds")), tags = split(f.get("QrCodes"));
        if ((name == null || name.isBlank()) && ids.isEmpty() && tags.isEmpty()) return fail("Give a name, a student id or a QR code");
        JsonArray found = new JsonArray();
        for (Student s : students) {
            boolean match = name != null && !name.isBlank()
                    && (s.firstName + " " + s.lastName).toLowerCase(Locale.ROOT).contains(name.trim().toLowerCase(Locale.ROOT));
            if (match || ids.contains(String.valueOf(s.id)) || tags.stream().anyMatch(t -> t.equalsIgnoreCase(s.tag))) {
                found.add(studentInfo(s, trip, pickup, point, actual));
            }
        }
        return success("", found);
    }

    private JsonObject addAttendance(Map<String, String> f) {
        ActualTrip actual = runningTrip(integer(f.get("TripId")));
        String id = f.get("StudentId"), tag = f.get("QrCodeTag");
        Student s = students.stream().filter(st -> String.valueOf(st.id).equals(id) || (tag != null && !tag.isEmpty() && tag.equalsIgnoreCase(st.tag)))
                .findFirst().orElseThrow(() -> new IllegalArgumentException("Student not found"));
        mark(actual, s, Boolean.parseBoolean(f.get("IsBoarding")), Boolean.parseBoolean(f.get("IsPresent")), integer(f.get("PointId")));
        return success("Attendance saved", null);
    }

    private JsonObject addWholeTripAttendance(Map<String, String> f) {
        ActualTrip actual = runningTrip(integer(f.get("ActualTripId")));
        List<String> ids = split(f.get("StudentIds")), tags = split(f.get("QrCodeTags"));
        List<Student> chosen = new ArrayList<>();
        for (String id : ids) chosen.add(student(integer(id)));
        for (String tag : tags) chosen.add(students.stream().filter(s -> tag.equalsIgnoreCase(s.tag)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Student not found: " + tag)));
        if (chosen.isEmpty()) return fail("No student given");
        // The whole trip is marked at the end of a pickup (alighting) or the start of a drop (boarding).
        List<Stop> stops = legStops(actual.trip, actual.pickup);
        Stop point = actual.pickup ? stops.get(stops.size() - 1) : stops.get(0);
        boolean present = Boolean.parseBoolean(f.get("IsPresent"));
        for (Student s : chosen) mark(actual, s, !actual.pickup, present, point.id);
        return success("Attendance saved", null);
    }

    private void mark(ActualTrip actual, Student s, boolean boarding, boolean present, int pointId) {
        String key = s.id + (boarding ? "/B" : "/A");
        actual.attendance.put(key, present);
        actual.attendancePoint.put(key, pointId);
        System.out.println("[track-server] actual trip " + actual.id + ": " + s.firstName + " " + s.lastName
                + (boarding ? " boarding " : " alighting ") + (present ? "present" : "absent") + " at stop " + pointId);
    }

    private JsonObject vehicleOf(int driverId) {
        Vehicle v = vehicle(driver(driverId).vehicle);
        return success("", obj("VEHICLE_ID", v.id, "DEVICE_IMEI_NO", v.imei));
    }

    private JsonObject addTrip(Map<String, String> f) {
        Driver driver = driver(integer(f.get("DriverId")));
        String name = f.get("TripName");
        if (name == null || name.isBlank()) return fail("Give the trip a name");
        List<double[]> points = decodePath(f.get("PointLatlong"));
        if (points.size() < 2) return fail("A trip needs a start and an end stop");
        Trip trip = new Trip();
        trip.id = trips.stream().mapToInt(t -> t.id).max().orElse(0) + 1;
        trip.name = name.trim();
        trip.driver = driver.id;
        trip.vehicle = driver.vehicle;
        trip.days.add(weekday(today()));
        trip.path = decodePath(f.get("PathLatlong"));
        // The window runs from the first to the last stop's time; without readable times, all day.
        List<LocalTime> times = new ArrayList<>();
        for (String t : split(f.get("PointTime"))) {
            try {
                times.add(t.matches("\\d{10,}") ? Instant.ofEpochMilli(Long.parseLong(t)).atZone(zone).toLocalTime() : LocalTime.parse(t.length() == 4 ? "0" + t : t));
            } catch (RuntimeException ignored) {
                // A time in another form leaves the window to the default below.
            }
        }
        LocalTime first = times.isEmpty() ? LocalTime.MIN : Collections.min(times), last = times.isEmpty() ? LocalTime.MIN : Collections.max(times);
        boolean timed = last.isAfter(first);
        trip.pickup = new String[] {timed ? hhmm(first) : "00:00", timed ? hhmm(last) : "23:59"};
        int stopId = trips.stream().flatMap(t -> t.stops.stream()).mapToInt(s -> s.id).max().orElse(0);
        for (int i = 0; i < points.size(); i++) {
            Stop stop = new Stop();
            stop.id = ++stopId;
            stop.name = i == 0 ? "start" : i == points.size() - 1 ? "end" : "Stop " + i;
            stop.lat = points.get(i)[0];
            stop.lng = points.get(i)[1];
            stop.location = stop.lat + "," + stop.lng;
            stop.tolerance = 100;
            trip.stops.add(stop);
        }
        trips.add(trip);
        System.out.println("[track-server] trip " + trip.id + " \"" + trip.name + "\" added for driver " + driver.id + " with "
                + points.size() + " stops and " + trip.path.size() + " path points");
        return success("Trip added", obj("trip_definition_id", trip.id));
    }

    /** Decodes the format of Utility.encodePath: per point, latitude and longitude deltas of 1e-5 degrees. */
    static List<double[]> decodePath(String encoded) {
        List<double[]> points = new ArrayList<>();
        if (encoded == null) return points;
        long lat = 0, lng = 0;
        int i = 0;
        while (i < encoded.length()) {
            long[] delta = new long[2];
            for (int k = 0; k < 2; k++) {
                long value = 0;
                int shift = 0, chunk;
                do {
                    if (i >= encoded.length()) throw new IllegalArgumentException("The encoded path is cut short");
                    chunk = encoded.charAt(i++) - 63;
                    if (chunk < 0 || chunk > 63) throw new IllegalArgumentException("The encoded path holds a bad character");
                    value |= (long) (chunk & 0x1f) << shift;
                    shift += 5;
                } while (chunk >= 0x20);
                delta[k] = (value & 1) != 0 ? ~(value >> 1) : value >> 1;
            }
            lat += delta[0];
            lng += delta[1];
            points.add(new double[] {lat / 1e5, lng / 1e5});
        }
        return points;
    }

    // ---- helpers ----

    private ActualTrip running(java.util.function.Predicate<ActualTrip> which) {
        long now = System.currentTimeMillis();
        ActualTrip found = null;
        for (ActualTrip a : actuals.values()) {
            if (a.end == 0 && now > a.windowEnd) {
                a.end = a.windowEnd;
                System.out.println("[track-server] actual trip " + a.id + " ended with its window");
            }
            if (a.end == 0 && which.test(a)) found = a;
        }
        return found;
    }

    private boolean ranToday(Leg leg) {
        LocalDate today = today();
        return actuals.values().stream().anyMatch(a -> a.trip == leg.trip && a.pickup == leg.pickup && a.date.equals(today));
    }

    private List<Leg> legsToday(Trip trip) {
        List<Leg> legs = new ArrayList<>();
        if (!trip.days.contains(weekday(today()))) return legs;
        if (trip.pickup != null) legs.add(legOf(trip, true));
        if (trip.drop != null) legs.add(legOf(trip, false));
        return legs;
    }

    private Leg legOf(Trip trip, boolean pickup) {
        String[] window = pickup ? trip.pickup : trip.drop;
        if (window == null) return null;
        LocalDate today = today();
        long start = today.atTime(LocalTime.parse(window[0])).atZone(zone).toInstant().toEpochMilli();
        long end = today.atTime(LocalTime.parse(window[1])).atZone(zone).toInstant().toEpochMilli() + 59_999;
        return new Leg(trip, pickup, start, end);
    }

    /** Without a running trip, a trip's stops are shown for the leg not yet over today (pickup first). */
    private boolean defaultLeg(Trip trip) {
        Leg drop = legOf(trip, false);
        return trip.pickup != null && !(drop != null && legOf(trip, true).end < System.currentTimeMillis());
    }

    /** The stops in the order the leg drives them: a drop runs the pickup's stops backwards. */
    private static List<Stop> legStops(Trip trip, boolean pickup) {
        List<Stop> stops = new ArrayList<>(trip.stops);
        if (!pickup) Collections.reverse(stops);
        return stops;
    }

    private static String stopName(Stop stop, boolean pickup) {
        if (pickup) return stop.name;
        return "start".equalsIgnoreCase(stop.name) ? "end" : "end".equalsIgnoreCase(stop.name) ? "start" : stop.name;
    }

    private static boolean isWholeTripPoint(Trip trip, boolean pickup, Stop point) {
        List<Stop> stops = legStops(trip, pickup);
        return point == (pickup ? stops.get(stops.size() - 1) : stops.get(0));
    }

    private static List<Integer> tripStudents(Trip trip) {
        List<Integer> ids = new ArrayList<>();
        for (Stop stop : trip.stops) ids.addAll(stop.students);
        return ids;
    }

    private ActualTrip actualOf(Trip trip, int actualTripId) {
        ActualTrip actual = actuals.get(actualTripId);
        return actual != null && actual.trip == trip ? actual : null;
    }

    private ActualTrip actualTrip(int id) {
        running(a -> false);
        ActualTrip actual = actuals.get(id);
        if (actual == null) throw new IllegalArgumentException("No such trip is running");
        return actual;
    }

    private ActualTrip runningTrip(int id) {
        ActualTrip actual = actualTrip(id);
        if (actual.end != 0) throw new IllegalArgumentException("The trip has already ended");
        return actual;
    }

    private Driver driver(int id) {
        return drivers.stream().filter(d -> d.id == id).findFirst().orElseThrow(() -> new IllegalArgumentException("Driver not found"));
    }

    private Vehicle vehicle(int id) {
        return vehicles.stream().filter(v -> v.id == id).findFirst().orElseThrow(() -> new IllegalArgumentException("Vehicle not found"));
    }

    private Trip trip(int id) {
        return trips.stream().filter(t -> t.id == id).findFirst().orElseThrow(() -> new IllegalArgumentException("Trip not found"));
    }

    private Student student(int id) {
        return students.stream().filter(s -> s.id == id).findFirst().orElseThrow(() -> new IllegalArgumentException("Student not found: " + id));
    }

    private static Stop stop(Trip trip, int id) {
        return trip.stops.stream().filter(s -> s.id == id).findFirst().orElseThrow(() -> new IllegalArgumentException("Stop not found"));
    }

    private LocalDate today() {
        return LocalDate.now(zone);
    }

    /** 1 = Sunday … 7 = Saturday, as the app's Calendar.DAY_OF_WEEK. */
    private static int weekday(LocalDate date) {
        return date.getDayOfWeek().getValue() % 7 + 1;
    }

    private String clock(long millis) {
        return Instant.ofEpochMilli(millis).atZone(zone).format(CLOCK);
    }

    private static String hhmm(LocalTime time) {
        return String.format("%02d:%02d", time.getHour(), time.getMinute());
    }

    private static String duration(Leg leg) {
        long minutes = (leg.end - 59_999 - leg.start) / 60_000;
        return minutes >= 60 ? minutes / 60 + " hr " + minutes % 60 + " min" : minutes + " min";
    }

    private static String type(boolean pickup) {
        return pickup ? "Pickup" : "Drop";
    }

    private static double distance(double lat, double lng, Stop stop) {
        double dLat = Math.toRadians(stop.lat - lat), dLng = Math.toRadians(stop.lng - lng);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(stop.lat)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6_371_000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static int integer(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Not a number: " + value);
        }
    }

    private static List<String> split(String value) {
        List<String> parts = new ArrayList<>();
        if (value != null) for (String part : value.split(",")) if (!part.isBlank()) parts.add(part.trim());
        return parts;
    }

    private static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] != null) o.add((String) keysAndValues[i], GSON.toJsonTree(keysAndValues[i + 1]));
        }
        return o;
    }

    private static JsonArray list(JsonObject... items) {
        JsonArray array = new JsonArray();
        for (JsonObject item : items) array.add(item);
        return array;
    }

    private static JsonObject success(String msg, Object data) {
        return obj("RESULT", "SUCCESS", "MSG", msg, "DATA", data);
    }

    private static JsonObject fail(String msg) {
        return obj("RESULT", "FAIL", "MSG", msg);
    }
}
