/*
 * Stand-in for the clinic's web service (CMSAppService.svc / CMSAppAddService.svc), for runs and
 * tests on this machine. Start it alone (port 0 = any free port; uploads go to a temp folder or arg 3):
 *   javac -cp gson-2.10.1.jar -d /tmp/clinicservice stubs/java/clinicservice/*.java
 *   java -cp /tmp/clinicservice:gson-2.10.1.jar clinicservice.ClinicServer 8080 stubs/seed.json
 *   then point the app at it with -Dcms.service.host=http://127.0.0.1:8080/ ; Ctrl-C stops it.
 */
package clinicservice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoField;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers every operation the app calls, from an in-memory store seeded from a JSON file: one
 * object per clinic (key "ParentID") holding its tables, plus the shared "Forms" and
 * "PrescriptionSeries". Rows are kept as JSON with the app's wire keys. Strings in the seed may
 * hold "${base}" (this server's address) and "${today}", "${today+N}", "${today-N}" (yyyy-MM-dd).
 * Tables (names for list()): Users, PageAccessRights, Patients, Appointments, WaitAppointments,
 * AssignedTo, AssignedTags, Groups, GroupRelations, Referrals, IndividualDrLocations,
 * GroupDrLocations, Letterheads, LetterheadStyles, LastVisitSummaries, ConsultationFees, DDMMaster,
 * ICDCodes, Prescriptions, ClinicProfile; shared: Forms, GcmRegistrations, Uploads.
 */
public final class ClinicServer {

	private static final String READ = "/mobile/CMSAppService.svc/";
	private static final String UPDATE = "/mobile/CMSAppAddService.svc/";
	private static final String IMAGES = "images/";
	private static final String UPLOADS = "uploads/";
	private static final String JSON = "application/json; charset=utf-8";

	private static final String ERROR_CODE = "ErrorCode";
	private static final String ERROR_MSG = "ErrorMsg";
	private static final long ACCEPTED = 100;
	/** Client-only fields: the row's local id and its "not yet uploaded" flag. */
	private static final String LOCAL_ID = "ID";
	private static final String FRESH = "fresh";

	private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");
	private static final DateTimeFormatter PARSE = new DateTimeFormatterBuilder()
			.appendPattern("yyyy-MM-dd[ HH:mm[:ss]]").optionalStart()
			.appendFraction(ChronoField.NANO_OF_SECOND, 0, 9, true).optionalEnd()
			.parseDefaulting(ChronoField.HOUR_OF_DAY, 0).toFormatter();
	private static final Pattern TODAY = Pattern.compile("\\$\\{today([+-]\\d+)?}");

	private enum Since { SYNC_DATE, CREATED_OR_MODIFIED, ALWAYS }

	private interface Operation {
		JsonObject run(JsonObject params, Request request) throws IOException;
	}

	private static final class Request {
		final String contentType;
		final byte[] body;

		Request(String contentType, byte[] body) {
			this.contentType = contentType;
			this.body = body;
		}
	}

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final Map<String, Operation> reads = new HashMap<>();
	private final Map<String, Operation> updates = new HashMap<>();
	/** ParentID -> table name -> rows. */
	private final Map<Long, Map<String, JsonArray>> clinics = new LinkedHashMap<>();
	/** Tables of no clinic: Forms, GcmRegistrations, Uploads. */
	private final Map<String, JsonArray> shared = new LinkedHashMap<>();
	private final HttpServer http;
	private final ExecutorService executor;
	private final Path uploadDir;
	/** The seed's folder, which holds the pictures that the seed's image URLs name. */
	private final Path imageDir;
	private final String base;
	private JsonObject prescriptionSeries;
	private long nextId;

	private ClinicServer(int port, Path seedFile, Path uploadDir) throws IOException {
		this.uploadDir = Files.createDirectories(uploadDir);
		imageDir = seedFile.toAbsolutePath().getParent();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
		load(JsonParser.parseString(Files.readString(seedFile)).getAsJsonObject());
		register();
		executor = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "clinic-server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(executor);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts on 127.0.0.1:port (0 = a free port); uploads go to a new folder under java.io.tmpdir. */
	public static ClinicServer start(int port, Path seedFile) throws IOException {
		return start(port, seedFile, Files.createTempDirectory("clinic-uploads"));
	}

	public static ClinicServer start(int port, Path seedFile, Path uploadDir) throws IOException {
		return new ClinicServer(port, seedFile, uploadDir);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public Path uploadDir() {
		return uploadDir;
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	/** A copy of what the store holds under a table name, over all clinics. */
	public synchronized JsonArray list(String name) {
		JsonArray out = new JsonArray();
		if (shared.containsKey(name)) {
			out.addAll(shared.get(name).deepCopy());
		}
		for (Map<String, JsonArray> clinic : clinics.values()) {
			if (clinic.containsKey(name)) {
				out.addAll(clinic.get(name).deepCopy());
			}
		}
		return out;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		Path seed = Paths.get(args.length > 1 ? args[1] : "stubs/seed.json");
		ClinicServer server = args.length > 2 ? start(port, seed, Paths.get(args[2])) : start(port, seed);
		System.out.println("Clinic service stand-in on http://127.0.0.1:" + server.port()
				+ "/ (uploads in " + server.uploadDir() + ")");
	}

	// ---------------------------------------------------------------- operations

	private void register() {
		reads.put("GetAllClinicUserData", (p, r) -> signIn(p));
		reads.put("GerPrescriptionSeries", (p, r) -> {
			JsonObject answer = prescriptionSeries.deepCopy();
			answer.addProperty(ERROR_CODE, 0);
			answer.addProperty(ERROR_MSG, "Success");
			return answer;
		});
		readList("GetAppointmentList", "Appointments", "AppointmentList", Since.SYNC_DATE);
		readList("GetWaitAppointmentsList", "WaitAppointments", "WaitAppointmentList", Since.SYNC_DATE);
		readList("GetPatientList", "Patients", "PatientList", Since.SYNC_DATE);
		// The app wipes these tables before storing the answer, so they always go out whole.
		readList("GetAssignedToList", "AssignedTo", "AssignedToList", Since.ALWAYS);
		readList("GetAssignedTagList", "AssignedTags", "AssignedTagList", Since.ALWAYS);
		readList("GetReferralList", "Referrals", "ReferralList", Since.ALWAYS);
		readList("GetPageAcessRights", "PageAccessRights", "PageAccessRights", Since.ALWAYS);
		readList("GetGroupMaster", "Groups", "GroupMaster", Since.SYNC_DATE);
		readList("GetDoctorGroupRelationShip", "GroupRelations", "DoctorGroupRelMaster", Since.SYNC_DATE);
		readList("GetIndividualDrLocation", "IndividualDrLocations", "IndDrLocationMaster", Since.SYNC_DATE);
		readList("GetGroupDrLocation", "GroupDrLocations", "GrpDrLocationMaster", Since.SYNC_DATE);
		readList("GetLetterheads", "Letterheads", "LetterheadList", Since.CREATED_OR_MODIFIED);
		readList("GetLetterheadStyling", "LetterheadStyles", "LetterheadStyleList", Since.CREATED_OR_MODIFIED);
		readList("GetConsultationFees", "ConsultationFees", "Data", Since.SYNC_DATE);
		readList("GetDDMMaster", "DDMMaster", "DDMMaster", Since.CREATED_OR_MODIFIED);
		readList("GetICDCodes", "ICDCodes", "Data", Since.CREATED_OR_MODIFIED);
		reads.put("GetLastVisitSummary", (p, r) -> {
			JsonObject answer = clinicList(p, "LastVisitSummaries", "Data", Since.SYNC_DATE);
			if (answer.has("Data")) {
				answer.addProperty("TotalCount", answer.getAsJsonArray("Data").size());
			}
			return answer;
		});
		reads.put("GetClinicProfile", (p, r) -> {
			Map<String, JsonArray> clinic = clinics.get(num(p, "ParentID"));
			if (clinic == null) {
				return error(1, "Unknown clinic");
			}
			// Sent every time: the app keeps it in one row and has nothing to compare a date with.
			JsonObject answer = ok();
			answer.add("ClincProfileData", clinic.get("ClinicProfile").get(0));
			return answer;
		});
		reads.put("GetddmForms", (p, r) -> {
			JsonObject answer = ok();
			answer.add("Data", shared.get("Forms"));
			return answer;
		});
		reads.put("GetPrescriptionByUserID", (p, r) -> pageByUser(p, "Prescriptions", "PhysicalAssesmentPlan"));
		reads.put("GetLastVisitSummaryByUserID", (p, r) -> pageByUser(p, "LastVisitSummaries", "Data"));

		updates.put("AddPatientRegistration", (p, r) -> addEach(p, "PatientList", this::addPatient));
		updates.put("AddAppointments", (p, r) -> addEach(p, "AppointmentList", this::addAppointment));
		updates.put("AddConfirmWaitlistApmt", (p, r) -> addEach(p, "WaitAppointmentList", this::confirmWaitAppointment));
		updates.put("AddPrescriptionData", (p, r) -> addEach(p, "PhysicalAssesmentPlan", this::addPrescription));
		updates.put("AddGCMRegistrationID", (p, r) -> addDeviceToken(p));
		updates.put("UploadPdf", (p, r) -> upload(r, true));
		updates.put("Upload", (p, r) -> upload(r, false));
	}

	private void readList(String operation, String table, String listKey, Since since) {
		reads.put(operation, (p, r) -> clinicList(p, table, listKey, since));
	}

	private JsonObject clinicList(JsonObject params, String table, String listKey, Since since) {
		Map<String, JsonArray> clinic = clinics.get(num(params, "ParentID"));
		if (clinic == null) {
			return error(1, "Unknown clinic");
		}
		JsonObject answer = ok();
		answer.add(listKey, changedRows(clinic.get(table), params, since));
		return answer;
	}

	private JsonArray changedRows(JsonArray rows, JsonObject params, Since since) {
		JsonArray out = new JsonArray();
		for (JsonElement e : rows) {
			JsonObject row = e.getAsJsonObject();
			boolean send;
			if (since == Since.SYNC_DATE) {
				LocalDateTime syncDate = date(str(params, "SyncDate"));
				LocalDateTime changed = latest(date(str(row, "DateCreated")), modified(row));
				send = syncDate == null || changed == null || changed.isAfter(syncDate);
			} else if (since == Since.CREATED_OR_MODIFIED) {
				// The caller posts the newest created and modified dates it holds.
				LocalDateTime created = date(str(params, "DateCreated"));
				LocalDateTime modified = date(str(params, "DateModified"));
				LocalDateTime rowCreated = date(str(row, "DateCreated"));
				LocalDateTime rowModified = modified(row);
				send = created == null || rowCreated == null || rowCreated.isAfter(created)
						|| rowModified != null && (modified == null || rowModified.isAfter(modified));
			} else {
				send = true;
			}
			if (send) {
				out.add(row);
			}
		}
		return out;
	}

	private JsonObject signIn(JsonObject params) {
		String userName = str(params, "UserName");
		String password = str(params, "Password");
		for (Map<String, JsonArray> clinic : clinics.values()) {
			for (JsonElement e : clinic.get("Users")) {
				JsonObject user = e.getAsJsonObject();
				if (userName != null && password != null && str(user, "UserName") != null
						&& userName.trim().equalsIgnoreCase(str(user, "UserName").trim())
						&& password.equals(str(user, "Password"))) {
					if (!flag(user, "IsActive") || flag(user, "IsDeleted")) {
						return error(2, "This user account is not active");
					}
					// All users of the clinic, so that each can later sign in offline on this device.
					JsonObject answer = ok();
					answer.add("ClinicUsersDetails", changedRows(clinic.get("Users"), params, Since.SYNC_DATE));
					return answer;
				}
			}
		}
		return error(1, "Invalid user name or password");
	}

	/** Rows of one patient (key "UserID") from every clinic, newest first, one page of them. */
	private JsonObject pageByUser(JsonObject params, String table, String listKey) {
		Long userId = num(params, "UserID");
		if (userId == null) {
			return error(1, "UserID is required");
		}
		List<JsonObject> rows = new ArrayList<>();
		for (Map<String, JsonArray> clinic : clinics.values()) {
			for (JsonElement e : clinic.get(table)) {
				if (userId.equals(num(e.getAsJsonObject(), "UserID"))) {
					rows.add(e.getAsJsonObject());
				}
			}
		}
		rows.sort(Comparator.comparing((JsonObject row) -> {
			LocalDateTime d = date(str(row, "AssesmentDate"));
			return d != null ? d : date(str(row, "DateCreated"));
		}, Comparator.nullsLast(Comparator.reverseOrder())));
		Long page = num(params, "Page");
		Long size = num(params, "Size");
		int from = size == null ? 0 : (int) Math.min(rows.size(), (page == null ? 0 : page) * size);
		int to = size == null ? rows.size() : (int) Math.min(rows.size(), from + size);
		JsonArray out = new JsonArray();
		rows.subList(from, to).forEach(out::add);
		JsonObject answer = ok();
		answer.add(listKey, out);
		answer.addProperty("TotalCount", rows.size());
		return answer;
	}

	/** Runs one Add* item handler per posted record and answers the records in the same list key. */
	private JsonObject addEach(JsonObject params, String listKey, Function<JsonObject, JsonObject> handler) {
		JsonArray answered = new JsonArray();
		JsonElement posted = params.get(listKey);
		if (posted != null && posted.isJsonArray()) {
			for (JsonElement e : posted.getAsJsonArray()) {
				answered.add(handler.apply(e.getAsJsonObject()));
			}
		}
		JsonObject answer = ok();
		answer.add(listKey, answered);
		return answer;
	}

	private JsonObject addPatient(JsonObject posted) {
		// The app posts its clinic user in UserID and the patient's known user id in PatientID.
		Map<String, JsonArray> clinic = clinicOf(null, num(posted, "ActiveLoginID"), num(posted, "UserID"));
		if (clinic == null) {
			return refuse(posted, 1, "Unknown clinic");
		}
		if (str(posted, "FName") == null) {
			return refuse(posted, 101, "First name is required");
		}
		JsonArray patients = clinic.get("Patients");
		JsonObject existing = find(patients, "UserID", num(posted, "PatientID"));
		if (existing == null) {
			for (JsonElement e : patients) {
				JsonObject other = e.getAsJsonObject();
				if (str(posted, "MobileNo") != null && str(posted, "MobileNo").equals(str(other, "MobileNo"))
						&& str(posted, "FName").trim().equalsIgnoreCase(String.valueOf(str(other, "FName")).trim())) {
					return refuse(posted, 102, "A patient with this name and mobile number is already registered");
				}
			}
		}
		long userId = existing != null ? num(existing, "UserID") : ++nextId;
		JsonObject row = stored(posted);
		row.remove("MedDocketThePatient");
		row.addProperty("UserID", userId);
		row.addProperty("PatientID", userId);
		String medDocketId = str(existing != null ? existing : posted, "MedDocketID");
		if (medDocketId == null) {
			medDocketId = String.valueOf(userId);
		}
		// "MedDocketThePatient" asks for a MedDocket id of its own for a patient who has none yet.
		if ("MedDocketThePatient".equals(str(posted, "MedDocketThePatient"))
				&& medDocketId.equals(String.valueOf(userId))) {
			medDocketId = String.valueOf(++nextId);
			// The patient's appointments and wait-list rows carry it too; the next download brings them.
			for (String table : new String[] {"Appointments", "WaitAppointments"}) {
				for (JsonElement e : clinic.get(table)) {
					if (Long.valueOf(userId).equals(num(e.getAsJsonObject(), "UserID"))) {
						e.getAsJsonObject().addProperty("MedDocketID", medDocketId);
						e.getAsJsonObject().addProperty("ModifiedDate", now());
					}
				}
			}
		}
		row.addProperty("MedDocketID", medDocketId);
		if (existing != null) {
			if (str(existing, "LastVisitDate") != null && str(row, "LastVisitDate") == null) {
				row.addProperty("LastVisitDate", str(existing, "LastVisitDate"));
			}
			row.addProperty("DateCreated", str(existing, "DateCreated"));
		}
		save(patients, "UserID", row, "DateModified");
		JsonObject answer = posted.deepCopy();
		answer.addProperty("UserID", userId);
		answer.addProperty("PatientID", userId);
		answer.addProperty("MedDocketID", medDocketId);
		return accept(answer);
	}

	private JsonObject addAppointment(JsonObject posted) {
		Map<String, JsonArray> clinic = clinicOf(num(posted, "ParentID"), num(posted, "ActiveLoginID"), num(posted, "UserID"));
		if (clinic == null) {
			return refuse(posted, 1, "Unknown clinic");
		}
		JsonArray appointments = clinic.get("Appointments");
		JsonObject row = stored(posted);
		// The app sends its clinic user in UserID; the patient is the one named by PatientID.
		row.add("UserID", posted.has("PatientID") ? posted.get("PatientID") : JsonNull.INSTANCE);
		JsonObject answer = posted.deepCopy();
		if (flag(posted, "IsWait")) {
			// A new wait-list entry, or an appointment moved to the wait list.
			JsonObject moved = find(appointments, "AppointmentID", num(posted, "AppointmentID"));
			if (moved != null) {
				moved.addProperty("IsWait", true);
				moved.addProperty("IsActive", false);
				moved.addProperty("ModifiedDate", now());
			}
			JsonArray waits = clinic.get("WaitAppointments");
			JsonObject known = find(waits, "WaitAppointmentID", num(posted, "WaitAppointmentID"));
			long waitId = known != null ? num(known, "WaitAppointmentID") : ++nextId;
			row.addProperty("WaitAppointmentID", waitId);
			row.addProperty("IsConfirm", false);
			save(waits, "WaitAppointmentID", row, "ModifiedDate");
			answer.addProperty("AppointmentID", 0);
			answer.addProperty("WaitAppointmentID", waitId);
		} else {
			JsonObject known = find(appointments, "AppointmentID", num(posted, "AppointmentID"));
			long appointmentId = known != null ? num(known, "AppointmentID") : ++nextId;
			row.addProperty("AppointmentID", appointmentId);
			keepStatus(row, known);
			save(appointments, "AppointmentID", row, "ModifiedDate");
			answer.addProperty("AppointmentID", appointmentId);
			answer.addProperty("WaitAppointmentID", 0);
		}
		return accept(answer);
	}

	/** Turns a wait-list entry into an appointment at the posted time. */
	private JsonObject confirmWaitAppointment(JsonObject posted) {
		Map<String, JsonArray> clinic = clinicOf(num(posted, "ParentID"), num(posted, "ActiveLoginID"), num(posted, "UserID"));
		if (clinic == null) {
			return refuse(posted, 1, "Unknown clinic");
		}
		JsonArray waits = clinic.get("WaitAppointments");
		JsonArray appointments = clinic.get("Appointments");
		JsonObject wait = find(waits, "WaitAppointmentID", num(posted, "WaitAppointmentID"));
		long waitId = wait != null ? num(wait, "WaitAppointmentID") : ++nextId;
		JsonObject known = find(appointments, "AppointmentID", num(wait != null ? wait : posted, "AppointmentID"));
		long appointmentId = known != null ? num(known, "AppointmentID") : ++nextId;

		JsonObject appointment = stored(posted);
		appointment.add("UserID", posted.has("PatientID") ? posted.get("PatientID") : JsonNull.INSTANCE);
		appointment.addProperty("AppointmentID", appointmentId);
		appointment.remove("WaitAppointmentID");
		appointment.addProperty("IsWait", false);
		appointment.remove("IsConfirm");
		appointment.addProperty("IsActive", true);
		appointment.addProperty("IsDeleted", false);
		keepStatus(appointment, known);
		save(appointments, "AppointmentID", appointment, "ModifiedDate");

		JsonObject confirmed = stored(posted);
		confirmed.add("UserID", appointment.get("UserID"));
		confirmed.addProperty("WaitAppointmentID", waitId);
		confirmed.addProperty("AppointmentID", appointmentId);
		confirmed.addProperty("IsWait", false);
		confirmed.addProperty("IsConfirm", true);
		save(waits, "WaitAppointmentID", confirmed, "ModifiedDate");

		JsonObject answer = posted.deepCopy();
		answer.addProperty("AppointmentID", appointmentId);
		answer.addProperty("WaitAppointmentID", waitId);
		return accept(answer);
	}

	private JsonObject addPrescription(JsonObject posted) {
		Map<String, JsonArray> clinic = clinicOf(num(posted, "ClinicID"), num(posted, "DoctorUserId"));
		if (clinic == null) {
			JsonObject answer = refuse(posted, 1, "Unknown clinic");
			answer.add("PhysicalAssesmentList", new JsonArray());
			return answer;
		}
		JsonArray plans = clinic.get("Prescriptions");
		JsonObject known = find(plans, "PhyID", num(posted, "PhyID"));
		long phyId = known != null ? num(known, "PhyID") : ++nextId;
		JsonObject plan = stored(posted);
		plan.addProperty("PhyID", phyId);
		JsonArray drugs = new JsonArray();
		JsonArray answeredDrugs = new JsonArray();
		JsonElement postedDrugs = posted.get("PhysicalAssesmentList");
		if (postedDrugs != null && postedDrugs.isJsonArray()) {
			for (JsonElement e : postedDrugs.getAsJsonArray()) {
				JsonObject drug = stored(e.getAsJsonObject());
				drug.addProperty("PhyID", phyId);
				drug.add("UserID", plan.get("UserID"));
				drugs.add(drug);
				answeredDrugs.add(accept(e.getAsJsonObject().deepCopy()));
			}
		}
		plan.add("PhysicalAssesmentList", drugs);
		if (known != null && str(known, "DateCreated") != null) {
			plan.addProperty("DateCreated", str(known, "DateCreated"));
		}
		save(plans, "PhyID", plan, null);

		// The visit as the summary screens show it, and the patient's last visit date.
		JsonObject summary = new JsonObject();
		for (String key : new String[] {"UserID", "PhyID", "AssesmentDate", "TreatmentAdvice", "Diagnosis",
				"Prescriptions", "Notes", "NextDate", "DoctorName"}) {
			if (plan.has(key)) {
				summary.add(key, plan.get(key));
			}
		}
		save(clinic.get("LastVisitSummaries"), "PhyID", summary, "DateModified");
		JsonObject patient = find(clinic.get("Patients"), "UserID", num(plan, "UserID"));
		if (patient != null && str(plan, "AssesmentDate") != null) {
			patient.addProperty("LastVisitDate", str(plan, "AssesmentDate"));
			patient.addProperty("DateModified", now());
		}
		JsonObject appointment = find(clinic.get("Appointments"), "AppointmentID", num(plan, "AppointmentID"));
		if (appointment != null) {
			appointment.addProperty("AppointmentStatus", "Visited");
			appointment.addProperty("ModifiedDate", now());
		}

		JsonObject answer = posted.deepCopy();
		answer.addProperty("PhyID", phyId);
		answer.add("PhysicalAssesmentList", answeredDrugs);
		return accept(answer);
	}

	private JsonObject addDeviceToken(JsonObject posted) {
		if (str(posted, "DeviceRegID") == null || str(posted, "IMEINo") == null) {
			return error(1, "IMEINo and DeviceRegID are required");
		}
		JsonObject row = stored(posted);
		save(shared.get("GcmRegistrations"), "IMEINo", row, "DateModified");
		return ok();
	}

	/**
	 * Keeps the file part of a multipart upload. A prescription PDF is named
	 * "<PhyID>~...pdf"; its plan then points at the kept file.
	 */
	private JsonObject upload(Request request, boolean prescriptionPdf) throws IOException {
		Part file = null;
		for (Part part : multipart(request)) {
			if (part.fileName != null) {
				file = part;
			}
		}
		if (file == null || file.fileName.isEmpty()) {
			return error(1, "No file in the upload");
		}
		String name = file.fileName.replaceAll(".*[/\\\\]", "");
		String url = base + UPLOADS + URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20");
		if (prescriptionPdf) {
			Long phyId = num(new JsonPrimitive(name.contains("~") ? name.substring(0, name.indexOf('~')) : ""));
			JsonObject plan = null;
			for (Map<String, JsonArray> clinic : clinics.values()) {
				if (plan == null) {
					plan = find(clinic.get("Prescriptions"), "PhyID", phyId);
				}
			}
			if (plan == null) {
				return error(1, "No prescription for the file " + name);
			}
			plan.addProperty("PrescriptionPDFURL", url);
		}
		Files.write(uploadDir.resolve(name), file.bytes);
		JsonObject row = new JsonObject();
		row.addProperty("Operation", prescriptionPdf ? "UploadPdf" : "Upload");
		row.addProperty("Part", file.name);
		row.addProperty("FileName", name);
		row.addProperty("Path", uploadDir.resolve(name).toString());
		row.addProperty("Url", url);
		row.addProperty("Size", file.bytes.length);
		row.addProperty("DateCreated", now());
		shared.get("Uploads").add(row);
		return ok();
	}

	// ---------------------------------------------------------------- store helpers

	/** The clinic with this ParentID, else the clinic of the first of these users found. */
	private Map<String, JsonArray> clinicOf(Long parentId, Long... userIds) {
		if (parentId != null && clinics.containsKey(parentId)) {
			return clinics.get(parentId);
		}
		for (Long userId : userIds) {
			for (Map<String, JsonArray> clinic : clinics.values()) {
				if (userId != null && find(clinic.get("Users"), "UserID", userId) != null) {
					return clinic;
				}
			}
		}
		return null;
	}

	private static JsonObject find(JsonArray rows, String key, Long value) {
		if (value == null || value == 0) {
			return null;
		}
		for (JsonElement e : rows) {
			if (value.equals(num(e.getAsJsonObject(), key))) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** Replaces the row with the same key value (or adds it), stamped with the time of change. */
	private void save(JsonArray rows, String key, JsonObject row, String modifiedKey) {
		if (str(row, "DateCreated") == null) {
			row.addProperty("DateCreated", now());
		}
		if (modifiedKey != null) {
			row.addProperty(modifiedKey, now());
		}
		for (int i = 0; i < rows.size(); i++) {
			if (str(row, key) != null && str(row, key).equals(str(rows.get(i).getAsJsonObject(), key))) {
				rows.set(i, row);
				return;
			}
		}
		rows.add(row);
	}

	/** What the server keeps of a posted record: everything but the client's own bookkeeping. */
	private static JsonObject stored(JsonObject posted) {
		JsonObject row = posted.deepCopy();
		row.remove(LOCAL_ID);
		row.remove(FRESH);
		row.remove(ERROR_CODE);
		row.remove(ERROR_MSG);
		return row;
	}

	private static void keepStatus(JsonObject row, JsonObject known) {
		if (str(row, "AppointmentStatus") == null) {
			row.addProperty("AppointmentStatus", known != null && str(known, "AppointmentStatus") != null
					? str(known, "AppointmentStatus") : "Booked");
		}
	}

	private static JsonObject accept(JsonObject answer) {
		answer.addProperty(ERROR_CODE, ACCEPTED);
		answer.addProperty(ERROR_MSG, "Success");
		return answer;
	}

	private static JsonObject refuse(JsonObject posted, long code, String message) {
		JsonObject answer = posted.deepCopy();
		answer.addProperty(ERROR_CODE, code);
		answer.addProperty(ERROR_MSG, message);
		return answer;
	}

	private static JsonObject ok() {
		return error(0, "Success");
	}

	private static JsonObject error(long code, String message) {
		JsonObject answer = new JsonObject();
		answer.addProperty(ERROR_CODE, code);
		answer.addProperty(ERROR_MSG, message);
		return answer;
	}

	private static String now() {
		return LocalDateTime.now().format(STAMP);
	}

	private static LocalDateTime date(String text) {
		try {
			return text == null ? null : LocalDateTime.parse(text.trim().replace('T', ' '), PARSE);
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static LocalDateTime modified(JsonObject row) {
		return latest(date(str(row, "DateModified")), date(str(row, "ModifiedDate")));
	}

	private static LocalDateTime latest(LocalDateTime a, LocalDateTime b) {
		return a == null ? b : b == null || a.isAfter(b) ? a : b;
	}

	/** A value as text; JSON null, "" and the text "null" count as absent. */
	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		if (e == null || e.isJsonNull()) {
			return null;
		}
		String s = e.isJsonPrimitive() ? e.getAsString() : e.toString();
		return s.isEmpty() || "null".equals(s) ? null : s;
	}

	private static Long num(JsonObject o, String key) {
		return o.has(key) ? num(o.get(key)) : null;
	}

	private static Long num(JsonElement e) {
		try {
			return e == null || !e.isJsonPrimitive() || e.getAsString().isEmpty() ? null
					: new BigDecimal(e.getAsString().trim()).longValue();
		} catch (NumberFormatException x) {
			return null;
		}
	}

	private static boolean flag(JsonObject o, String key) {
		String s = str(o, key);
		return "true".equalsIgnoreCase(s) || "1".equals(s);
	}

	// ---------------------------------------------------------------- seed

	private void load(JsonObject seed) {
		seed = resolve(seed).getAsJsonObject();
		prescriptionSeries = seed.has("PrescriptionSeries") ? seed.getAsJsonObject("PrescriptionSeries") : new JsonObject();
		shared.put("Forms", array(seed, "Forms"));
		shared.put("GcmRegistrations", new JsonArray());
		shared.put("Uploads", new JsonArray());
		for (JsonElement e : array(seed, "Clinics")) {
			JsonObject c = e.getAsJsonObject();
			Map<String, JsonArray> tables = new LinkedHashMap<>();
			for (String table : new String[] {"Users", "PageAccessRights", "Appointments", "WaitAppointments",
					"Patients", "AssignedTo", "AssignedTags", "Groups", "GroupRelations", "Referrals",
					"IndividualDrLocations", "GroupDrLocations", "Letterheads", "LetterheadStyles",
					"LastVisitSummaries", "ConsultationFees", "DDMMaster", "ICDCodes", "Prescriptions"}) {
				tables.put(table, array(c, table));
			}
			JsonArray profile = new JsonArray();
			profile.add(c.has("ClinicProfile") ? c.getAsJsonObject("ClinicProfile") : new JsonObject());
			tables.put("ClinicProfile", profile);
			clinics.put(num(c, "ParentID"), tables);
		}
		nextId = Math.max(10000, largestId(seed));
	}

	private static JsonArray array(JsonObject o, String key) {
		return o.has(key) ? o.getAsJsonArray(key) : new JsonArray();
	}

	/** The largest number under a key ending in "id", so new server ids never meet seeded ones. */
	private static long largestId(JsonElement e) {
		long max = 0;
		if (e.isJsonObject()) {
			for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
				Long value = entry.getKey().toLowerCase().endsWith("id") ? num(entry.getValue()) : null;
				max = Math.max(max, Math.max(value == null ? 0 : value, largestId(entry.getValue())));
			}
		} else if (e.isJsonArray()) {
			for (JsonElement item : e.getAsJsonArray()) {
				max = Math.max(max, largestId(item));
			}
		}
		return max;
	}

	private JsonElement resolve(JsonElement e) {
		if (e.isJsonObject()) {
			JsonObject out = new JsonObject();
			e.getAsJsonObject().entrySet().forEach(entry -> out.add(entry.getKey(), resolve(entry.getValue())));
			return out;
		}
		if (e.isJsonArray()) {
			JsonArray out = new JsonArray();
			e.getAsJsonArray().forEach(item -> out.add(resolve(item)));
			return out;
		}
		if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().contains("${")) {
			Matcher m = TODAY.matcher(e.getAsString().replace("${base}", base));
			StringBuffer text = new StringBuffer();
			while (m.find()) {
				long days = m.group(1) == null ? 0 : Long.parseLong(m.group(1));
				m.appendReplacement(text, LocalDate.now().plusDays(days).toString());
			}
			m.appendTail(text);
			return new JsonPrimitive(text.toString());
		}
		return e;
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			byte[] body = readAll(exchange.getRequestBody());
			if (path.startsWith("/" + IMAGES)) {
				sendFile(exchange, imageDir, path.substring(IMAGES.length() + 1), "image/png");
				return;
			}
			if (path.startsWith("/" + UPLOADS)) {
				sendFile(exchange, uploadDir, path.substring(UPLOADS.length() + 1),
						path.endsWith(".pdf") ? "application/pdf" : "application/octet-stream");
				return;
			}
			Operation operation = path.startsWith(READ) ? reads.get(path.substring(READ.length()))
					: path.startsWith(UPDATE) ? updates.get(path.substring(UPDATE.length())) : null;
			if (operation == null) {
				sendJson(exchange, 404, error(404, "No such operation: " + path));
				return;
			}
			String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
			Request request = new Request(contentType, body);
			JsonObject params = contentType.toLowerCase().startsWith("multipart/") ? new JsonObject()
					: params(exchange.getRequestURI().getRawQuery(), contentType, body);
			byte[] answer;
			synchronized (this) {
				// Written out under the lock: the answer holds the store's own rows.
				answer = gson.toJson(operation.run(params, request)).getBytes(StandardCharsets.UTF_8);
			}
			send(exchange, 200, JSON, answer);
		} catch (RuntimeException e) {
			sendJson(exchange, 400, error(400, String.valueOf(e)));
		} catch (IOException e) {
			sendJson(exchange, 500, error(500, String.valueOf(e)));
		}
	}

	/**
	 * The call's parameters: the JSON in "request_body" (query or form), a JSON body (the model
	 * itself or an object holding it under "request_body"), else the plain query parameters.
	 */
	private static JsonObject params(String rawQuery, String contentType, byte[] body) {
		Map<String, String> fields = form(rawQuery);
		String text = new String(body, StandardCharsets.UTF_8).trim();
		if (text.startsWith("{")) {
			JsonObject posted = JsonParser.parseString(text).getAsJsonObject();
			return posted.has("request_body") ? object(posted.get("request_body")) : posted;
		}
		if (!text.isEmpty() && (contentType.contains("x-www-form-urlencoded") || text.contains("="))) {
			fields.putAll(form(text));
		}
		if (fields.containsKey("request_body")) {
			return object(new JsonPrimitive(fields.get("request_body")));
		}
		JsonObject params = new JsonObject();
		fields.forEach(params::addProperty);
		return params;
	}

	private static JsonObject object(JsonElement e) {
		if (e.isJsonObject()) {
			return e.getAsJsonObject();
		}
		String text = e.isJsonNull() ? "" : e.getAsString().trim();
		return text.isEmpty() || "null".equals(text) ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
	}

	private static Map<String, String> form(String encoded) {
		Map<String, String> fields = new LinkedHashMap<>();
		if (encoded != null && !encoded.isEmpty()) {
			for (String pair : encoded.split("&")) {
				int eq = pair.indexOf('=');
				String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
				fields.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return fields;
	}

	private static final class Part {
		String name;
		String fileName;
		byte[] bytes;
	}

	/** The parts of a multipart/form-data (or multipart/mixed) body. */
	private static List<Part> multipart(Request request) {
		List<Part> parts = new ArrayList<>();
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(request.contentType);
		if (!m.find()) {
			return parts;
		}
		byte[] body = request.body;
		byte[] delimiter = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, delimiter, 0);
		while (at >= 0) {
			int start = at + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			int next = indexOf(body, delimiter, start);
			if (next < 0) {
				break;
			}
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headersEnd > 0 && headersEnd < next) {
				String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
				Part part = new Part();
				Matcher name = Pattern.compile("(?i)[;\\s]name=\"([^\"]*)\"").matcher(headers);
				Matcher fileName = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(headers);
				part.name = name.find() ? name.group(1) : null;
				part.fileName = fileName.find() ? fileName.group(1) : null;
				int end = next - 2 >= headersEnd + 4 && body[next - 2] == '\r' ? next - 2 : next;
				part.bytes = java.util.Arrays.copyOfRange(body, headersEnd + 4, end);
				parts.add(part);
			}
			at = next;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	private void sendJson(HttpExchange exchange, int status, JsonObject answer) throws IOException {
		send(exchange, status, JSON, gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** The file of dir with the name's last part, or 404. */
	private static void sendFile(HttpExchange exchange, Path dir, String name, String type) throws IOException {
		Path file = dir.resolve(name.replaceAll(".*[/\\\\]", ""));
		boolean found = Files.isRegularFile(file);
		send(exchange, found ? 200 : 404, type, found ? Files.readAllBytes(file) : new byte[0]);
	}
}
