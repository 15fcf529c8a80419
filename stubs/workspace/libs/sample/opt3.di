2%variables
1%constraints
1%objective
opt3%name
